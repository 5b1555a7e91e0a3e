// Stand-in for AndroidX biometric's androidx.biometric.BiometricPrompt: shows the framework's
// android.hardware.biometrics.BiometricPrompt and reports its error or success to the caller's
// AuthenticationCallback on the caller's executor. The crypto object goes to the framework through
// VaultUtils.toBiometricCryptoObject.
package androidx.biometric;

import android.security.identity.IdentityCredential;
import android.os.CancellationSignal;

import androidx.fragment.app.FragmentActivity;

import java.security.Signature;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.Mac;

import vault.util.VaultUtils;

/**
 * Unlike the library, authenticate shows the framework prompt directly, with no fragment. It
 * offers no cancelAuthentication and no onAuthenticationFailed, and a rejected attempt never
 * reaches the caller's callback.
 */
public class BiometricPrompt {
    // The error the library reports when the user taps the negative button.
    private static final int ERROR_NEGATIVE_BUTTON = 13;

    private final FragmentActivity mActivity;
    private final Executor mExecutor;
    private final AuthenticationCallback mCallback;

    public BiometricPrompt(FragmentActivity activity, Executor executor, AuthenticationCallback callback) {
        mActivity = activity;
        mExecutor = executor;
        mCallback = callback;
    }

    public void authenticate(PromptInfo info, CryptoObject crypto) {
        android.hardware.biometrics.BiometricPrompt.Builder builder =
                new android.hardware.biometrics.BiometricPrompt.Builder(mActivity).setTitle(info.getTitle());
        CharSequence negativeText = info.getNegativeButtonText();
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, mExecutor,
                    (dialog, which) -> mCallback.onAuthenticationError(ERROR_NEGATIVE_BUTTON, negativeText));
        }
        if (info.getAllowedAuthenticators() != 0) {
            builder.setAllowedAuthenticators(info.getAllowedAuthenticators());
        }
        android.hardware.biometrics.BiometricPrompt prompt = builder.build();
        android.hardware.biometrics.BiometricPrompt.AuthenticationCallback callback =
                new android.hardware.biometrics.BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        mCallback.onAuthenticationError(errorCode, errString);
                    }

                    // The framework hands back the crypto object it was given; where it hands back
                    // none, that same object is the authenticated one.
                    @Override
                    public void onAuthenticationSucceeded(android.hardware.biometrics.BiometricPrompt.AuthenticationResult result) {
                        android.hardware.biometrics.BiometricPrompt.CryptoObject authenticated = result.getCryptoObject();
                        mCallback.onAuthenticationSucceeded(new AuthenticationResult(authenticated != null ? CryptoObject.unwrap(authenticated) : crypto));
                    }
                };
        android.hardware.biometrics.BiometricPrompt.CryptoObject wrapped = VaultUtils.toBiometricCryptoObject(crypto);
        if (wrapped != null) {
            prompt.authenticate(wrapped, new CancellationSignal(), mExecutor, callback);
        } else {
            prompt.authenticate(new CancellationSignal(), mExecutor, callback);
        }
    }

    public static class PromptInfo {
        private final CharSequence mTitle;
        private final CharSequence mNegativeButtonText;
        private final int mAllowedAuthenticators;

        PromptInfo(CharSequence title, CharSequence negativeButtonText, int allowedAuthenticators) {
            mTitle = title;
            mNegativeButtonText = negativeButtonText;
            mAllowedAuthenticators = allowedAuthenticators;
        }

        public CharSequence getTitle() {
            return mTitle;
        }

        public CharSequence getNegativeButtonText() {
            return mNegativeButtonText;
        }

        public int getAllowedAuthenticators() {
            return mAllowedAuthenticators;
        }

        public static class Builder {
            private CharSequence mTitle;
            private CharSequence mNegativeButtonText;
            private int mAllowedAuthenticators;

            public Builder setTitle(CharSequence title) {
                mTitle = title;
                return this;
            }

            public Builder setNegativeButtonText(CharSequence negativeButtonText) {
                mNegativeButtonText = negativeButtonText;
                return this;
            }

            public Builder setAllowedAuthenticators(int allowedAuthenticators) {
                mAllowedAuthenticators = allowedAuthenticators;
                return this;
            }

            /**
             * Unlike the library's build, which throws IllegalArgumentException for an empty title
             * or for missing negative text when device credentials are not allowed, this builds
             * from any values unchecked.
             */
            public PromptInfo build() {
                return new PromptInfo(mTitle, mNegativeButtonText, mAllowedAuthenticators);
            }
        }
    }

    public static class CryptoObject {
        private final Signature mSignature;
        private final Cipher mCipher;
        private final Mac mMac;
        private final IdentityCredential mIdentityCredential;

        private CryptoObject(Signature signature, Cipher cipher, Mac mac, IdentityCredential identityCredential) {
            mSignature = signature;
            mCipher = cipher;
            mMac = mac;
            mIdentityCredential = identityCredential;
        }

        /**
         * Only the Cipher constructor is public here, while the library also offers Signature, Mac
         * and IdentityCredential ones.
         */
        public CryptoObject(Cipher cipher) {
            this(null, cipher, null, null);
        }

        public Signature getSignature() {
            return mSignature;
        }

        public Cipher getCipher() {
            return mCipher;
        }

        public Mac getMac() {
            return mMac;
        }

        public IdentityCredential getIdentityCredential() {
            return mIdentityCredential;
        }

        @SuppressWarnings("deprecation")
        static CryptoObject unwrap(android.hardware.biometrics.BiometricPrompt.CryptoObject crypto) {
            return new CryptoObject(crypto.getSignature(), crypto.getCipher(), crypto.getMac(), crypto.getIdentityCredential());
        }
    }

    public static class AuthenticationResult {
        private final CryptoObject mCryptoObject;

        AuthenticationResult(CryptoObject crypto) {
            mCryptoObject = crypto;
        }

        public CryptoObject getCryptoObject() {
            return mCryptoObject;
        }
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errorCode, CharSequence errString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }
    }
}

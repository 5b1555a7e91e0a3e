/*
 * Handles a dialog button press in one of three ways, chosen by kind: 0 copies a link code to the
 * clipboard, 1 starts a strong-biometric prompt backed by an encrypting cipher, and any other
 * value launches deletion of a vault item. target and payload are cast according to kind, so each
 * kind needs its matching pair: a Context and a String for 0, a VaultFragment and a byte array for
 * 1, and a VaultFragment and a VaultItem otherwise. A mismatch throws ClassCastException on click.
 */
package app.devices;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import vault.util.VaultUtils;
import app.vault.VaultItem;
import app.vault.VaultSession;
import app.vault.VaultStore;

public final class ActionClickListener
implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ActionClickListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                Context context = (Context) this.target;
                VaultUtils.copyToClipboard(context, "WebAuth device link code", (String) this.payload);
                Toast.makeText(context, "Link code copied.", 0).show();
                return;
            }
            case 1: {
                VaultFragment fragment = (VaultFragment) this.target;
                byte[] data = (byte[]) this.payload;
                Context context = fragment.requireContext();
                // 15 = strong biometrics only
                if (BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) != BiometricManager.BIOMETRIC_SUCCESS) {
                    Toast.makeText(context, "No strong biometric is enrolled on this device.", 0).show();
                    return;
                }
                AtomicLong generationCounter = VaultSession.generationCounter;
                // The session generation is read before the prompt appears and is handed to the
                // callback, which runs on the main executor after the user responds.
                long generation = VaultSession.generation;
                Cipher cipher;
                // The cipher is prepared first, so a key or cipher failure shows a toast and no
                // prompt appears; mode 1 is Cipher.ENCRYPT_MODE.
                try {
                    cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    cipher.init(1, VaultUtils.getOrCreateBiometricKey());
                }
                catch (Exception exception) {
                    Toast.makeText(context, "Biometric setup failed.", 0).show();
                    return;
                }
                BiometricPrompt prompt = new BiometricPrompt(fragment.requireActivity(), ContextCompat.getMainExecutor(context), new BiometricSetupCallback(generation, data, fragment, cipher, context));
                BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
                builder.setTitle("Unlock WebAuth vault");
                builder.setNegativeButtonText("Cancel");
                builder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG);
                // The same cipher goes both to the prompt, wrapped in a CryptoObject, and to the
                // callback.
                prompt.authenticate(builder.build(), new BiometricPrompt.CryptoObject(cipher));
                return;
            }
            default: {
                VaultFragment fragment = (VaultFragment) this.target;
                VaultStore store = fragment.prefs;
                String token = store.getDeviceToken();
                // Without a stored device token, no delete is attempted and nothing is shown to
                // the user.
                if (token == null) return;
                // The view lifecycle scope cancels this coroutine if the fragment's view is
                // destroyed before it finishes.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new DeleteItemContinuation(fragment, token, (VaultItem) this.payload).invoke(cont));
                return;
            }
        }
    }
}

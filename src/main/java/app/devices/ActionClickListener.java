package app.devices;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

import biometric.BiometricSupport;
import compat.ServiceLocator;
import concurrent.CoroutineBuildersKt;
import crypto.CryptoAuthCallback;
import prompt.PromptInfoBuilder;
import support.BiometricPromptBuilder;
import vault.util.VaultUtils;
import app.vault.VaultItem;
import vault.VaultSession;
import app.vault.VaultStore;

/**
 * Dialog button handler whose kind decides what target and payload hold: 0 is a Context and a link
 * code string, 1 is a VaultFragment and a byte array, and any other value is a VaultFragment and a
 * VaultItem.
 */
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
                if (BiometricSupport.from(context).canAuthenticate(15) != 0) {
                    Toast.makeText(context, "No strong biometric is enrolled on this device.", 0).show();
                    return;
                }
                AtomicLong generationCounter = VaultSession.generationCounter;
                // This value is read before the prompt opens and handed to the callback, so the
                // callback sees the value from this moment.
                long generation = VaultSession.generation;
                Cipher cipher;
                try {
                    cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    // The cipher is set up in encrypt mode (1) before the prompt because the
                    // prompt authenticates this exact object. Any setup failure ends here with a
                    // toast.
                    cipher.init(1, VaultUtils.getOrCreateBiometricKey());
                }
                catch (Exception exception) {
                    Toast.makeText(context, "Biometric setup failed.", 0).show();
                    return;
                }
                BiometricPromptBuilder prompt = new BiometricPromptBuilder(fragment.requireActivity(), ServiceLocator.getMainExecutor(context), new BiometricSetupCallback(generation, data, fragment, cipher, context));
                PromptInfoBuilder builder = new PromptInfoBuilder();
                builder.title = "Unlock WebAuth vault";
                builder.negativeButtonText = "Cancel";
                builder.allowedAuthenticators = 15;
                prompt.authenticate(builder.build(), new CryptoAuthCallback(cipher));
                return;
            }
            default: {
                VaultFragment fragment = (VaultFragment) this.target;
                VaultStore store = fragment.prefs;
                String token = store.getDeviceToken();
                // An unpaired device does nothing, because the request needs the device token.
                if (token == null) return;
                CoroutineBuildersKt.launch(androidx.lifecycle.P_2.e(fragment.getViewLifecycleOwner()), null, new VaultItemRequest(fragment, token, (VaultItem) this.payload, null), 3);
                return;
            }
        }
    }
}

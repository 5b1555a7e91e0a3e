/*
 * Checks a new passphrase against its confirmation, then starts the coroutine that applies it, in
 * one of two settings chosen by the constructor. The recover-screen form (kind 0) needs the device
 * token, the activity's current passphrase and its vault key bytes; it does nothing if any is
 * missing and otherwise launches resetVaultPassphrase. The vault-screen form (kind 1) shows the
 * pair screen when there is no token. Otherwise it disables the create button and launches a
 * VaultCreateContinuation tagged with the current session generation. Both forms require at least
 * 12 characters and an exact match.
 */
package app.vault;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

import app.devices.AppColors;
import app.devices.VaultCreateContinuation;
import app.devices.VaultFragment;

import au.com.alleza.RecoverVaultActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class SavePassphraseAction implements Function0 {
    public final TextInputEditText passphraseInput;

    public final TextInputEditText confirmInput;

    public final TextView statusView;

    /**
     * Set only by the constructors: 0 for the activity form and 1 for the fragment form. invoke
     * treats every value other than 1 as the activity form.
     */
    public final int kind;

    /**
     * Either the RecoverVaultActivity or the VaultFragment, cast in invoke according to kind.
     */
    public final Object host;

    public SavePassphraseAction(final RecoverVaultActivity this$0, final TextInputEditText passphraseInput, final TextInputEditText confirmInput, final TextView statusView) {
        this.kind=0;this.host = this$0;
        this.passphraseInput = passphraseInput;
        this.confirmInput = confirmInput;
        this.statusView = statusView;
    }


    public SavePassphraseAction(final TextInputEditText passphraseInput, final TextInputEditText confirmInput, final TextView statusView, final VaultFragment this$0) {
        this.kind=1;this.passphraseInput = passphraseInput;
        this.confirmInput = confirmInput;
        this.statusView = statusView;
        this.host=this$0;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            default: {
                RecoverVaultActivity this$0 = (RecoverVaultActivity) this.host;
                int i = RecoverVaultActivity.NONE;
                String passphrase;
                Editable editable = this.passphraseInput.getText();
                if (editable != null)
                    passphrase = editable.toString();
                else
                    passphrase = null;
                // Missing text counts as empty, so an empty field fails the length check below.
                if (passphrase == null)
                    passphrase = "";
                String confirm;
                Editable editable2 = this.confirmInput.getText();
                if (editable2 != null)
                    confirm = editable2.toString();
                else
                    confirm = null;
                if (confirm == null)
                    confirm = "";
                VaultStore vaultStore = this$0.vaultSession;
                if (vaultStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                final String token = vaultStore.getDeviceToken();
                // These three early returns leave the status text unchanged. The button then
                // appears to do nothing when the activity lacks a token, a passphrase or a key.
                if (token == null)
                    return Unit.INSTANCE;
                String token2 = this$0.passphrase;
                if (token2 == null)
                    return Unit.INSTANCE;
                byte[] key = this$0.vaultKeyBytes;
                if (key == null)
                    return Unit.INSTANCE;
                // String.length counts UTF-16 units, so most emoji count as two toward the 12. For
                // example, an 11-character entry is rejected here.
                if (passphrase.length() < 12) {
                    this.statusView.setText("Use at least 12 characters.");
                    return Unit.INSTANCE;
                }
                // The comparison is exact and untrimmed, so a trailing space in one field causes a
                // mismatch.
                if (!passphrase.equals(confirm)) {
                    this.statusView.setText("The passphrases do not match.");
                    return Unit.INSTANCE;
                }
                this.statusView.setTextColor(AppColors.MUTED_TEXT);
                this.statusView.setText("Saving the new passphrase\u2026");
                final String newPassphrase = passphrase;
                // Passes the existing passphrase (token2) alongside the vault key and the new
                // passphrase. The coroutine runs in the activity's lifecycle scope, so it is
                // cancelled if the activity is destroyed.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this$0), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> ResetVaultPassphraseKt.resetVaultPassphrase(key, this$0, statusView, newPassphrase, token, token2, cont));
                return Unit.INSTANCE;
            }
            case 1: {
                TextView statusView = this.statusView;
                VaultFragment this$02 = (VaultFragment) this.host;
                String passphrase;
                Editable editable = this.passphraseInput.getText();
                if (editable != null)
                    passphrase = editable.toString();
                else
                    passphrase = null;
                if (passphrase == null)
                    passphrase = "";
                String confirm;
                Editable editable2 = this.confirmInput.getText();
                if (editable2 != null)
                    confirm = editable2.toString();
                else
                    confirm = null;
                if (confirm == null)
                    confirm = "";
                // Unlike kind 0, this form checks the passphrase before the device token, so an
                // unpaired user still sees the validation messages first.
                if (passphrase.length() < 12) {
                    statusView.setText("Use at least 12 characters.");
                    return Unit.INSTANCE;
                }
                if (!passphrase.equals(confirm)) {
                    statusView.setText("The passphrases do not match.");
                    return Unit.INSTANCE;
                }
                VaultStore prefs = this$02.prefs;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                final String token = prefs.getDeviceToken();
                if (token == null) {
                    this$02.showPairScreen();
                    return Unit.INSTANCE;
                }
                View view = this$02.stateHost;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("stateHost");
                    throw null;
                }
                // The button is looked up by tag inside the current state view and may be absent,
                // in which case nothing is disabled; either way it is handed to the continuation.
                final MaterialButton button = (MaterialButton) view.findViewWithTag("create_button");
                if (button != null)
                    button.setEnabled(false);
                statusView.setTextColor(AppColors.MUTED_TEXT);
                statusView.setText("Creating your vault. This can take a few seconds.");
                AtomicLong generationCounter = VaultSession.generationCounter;
                // Reads the current generation value and passes it to VaultCreateContinuation
                // together with the button and the status view.
                final long generation = VaultSession.generation;
                final String newPassphrase = passphrase;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this$02.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new VaultCreateContinuation(this$02, generation, button, statusView, newPassphrase, token).invoke(cont));
                return Unit.INSTANCE;
            }
        }
    }
}

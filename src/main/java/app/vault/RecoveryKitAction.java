/*
 * Zero-argument action behind the recovery-kit screen's controls, its behaviour picked by kind.
 * Kind 0 closes the screen. Kind 1 shows VaultSession.accountId in the kit dialog when it is set,
 * and otherwise a dialog explaining that the code cannot be shown again. Other kinds start
 * creating a new kit, which needs a stored device token plus the session's cacheKey and vaultKey.
 * recoveryFlag on the activity stops a later tap from launching a second creation.
 */
package app.vault;

import androidx.appcompat.app.AlertController;
import androidx.lifecycle.LifecycleOwnerKt;

import au.com.alleza.RecoveryKitActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class RecoveryKitAction implements Function0 {
    // 0 closes the screen, 1 shows the recovery code, anything else creates a new recovery kit
    public final int kind;
    public final RecoveryKitActivity activity;

    public RecoveryKitAction(RecoveryKitActivity recoveryKitActivity, int i) {
        this.kind = i;
        this.activity = recoveryKitActivity;
    }

    @Override
    public final Object invoke() {
        RecoveryKitActivity recoveryKitActivity = this.activity;
        switch (this.kind) {
            case 0:
                int i = RecoveryKitActivity.NO_FLAGS;
                recoveryKitActivity.finish();
                return Unit.INSTANCE;
            case 1:
                int i2 = RecoveryKitActivity.NO_FLAGS;
                String str = VaultSession.accountId;
                if (str != null) {
                    recoveryKitActivity.showKitDialog(str, "Your recovery code");
                } else {
                    // Title and message are set directly on the builder's AlertParams; the null
                    // positive listener lets OK simply close the dialog.
                    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(recoveryKitActivity);
                    AlertController.AlertParams alertParams = alertDialogBuilder.P;
                    alertParams.mTitle = "The kit is shown once";
                    alertParams.mMessage = "For your security the recovery code is not stored on the server or in the app. If you did not save it, generate a new kit and write the new code down.";
                    alertDialogBuilder.setPositiveButton("OK", null);
                    alertDialogBuilder.show();
                }
                return Unit.INSTANCE;
            default:
                // recoveryFlag is raised before the launch, and this action never clears it.
                if (!recoveryKitActivity.recoveryFlag) {
                    VaultStore prefs = new VaultStore(recoveryKitActivity, 1);
                    String deviceToken = prefs.getDeviceToken();
                    byte[] bArr = VaultSession.cacheKey;
                    byte[] bArr2 = VaultSession.vaultKey;
                    // If the token or either key is null, no creation starts and the dialog below
                    // is shown instead.
                    if (deviceToken != null && bArr != null && bArr2 != null) {
                        recoveryKitActivity.recoveryFlag = true;
                        // vaultKey is passed before cacheKey, and the activity fills two
                        // parameters of createRecoveryKit.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(recoveryKitActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> CreateRecoveryKitKt.createRecoveryKit(bArr2, bArr, prefs, recoveryKitActivity, recoveryKitActivity, deviceToken, cont));
                    } else {
                        MaterialAlertDialogBuilder alertDialogBuilder2 = new MaterialAlertDialogBuilder(recoveryKitActivity);
                        AlertController.AlertParams alertParams2 = alertDialogBuilder2.P;
                        alertParams2.mTitle = "Unlock with your passphrase first";
                        alertParams2.mMessage = "Recovery material is protected by your master passphrase. Lock the vault, unlock it with the passphrase, then try again.";
                        alertDialogBuilder2.setPositiveButton("OK", null);
                        alertDialogBuilder2.show();
                    }
                }
                return Unit.INSTANCE;
        }
    }
}

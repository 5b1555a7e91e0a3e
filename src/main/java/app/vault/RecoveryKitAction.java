package app.vault;

import au.com.alleza.RecoveryKitActivity;

/**
 * Runs one of three recovery kit screen actions, chosen by kind, and always returns a1.h.c.
 */
public final class RecoveryKitAction implements k1.a_2 {
    // 0 closes the screen, 1 shows the recovery code, anything else creates a new recovery kit
    public final int kind;
    public final RecoveryKitActivity activity;

    public RecoveryKitAction(RecoveryKitActivity recoveryKitActivity, int i) {
        this.kind = i;
        this.activity = recoveryKitActivity;
    }

    @Override
    public final Object a() {
        RecoveryKitActivity recoveryKitActivity = this.activity;
        switch (this.kind) {
            case 0:
                int i = RecoveryKitActivity.NO_FLAGS;
                recoveryKitActivity.finish();
                return a1.h.c;
            case 1:
                int i2 = RecoveryKitActivity.NO_FLAGS;
                String str = VaultSession.accountId;
                // A value in VaultSession.accountId is shown as the recovery code. Without one, a
                // dialog explains that the kit is shown only once.
                if (str != null) {
                    recoveryKitActivity.showKitDialog(str, "Your recovery code");
                } else {
                    C0.f_2 alertDialogBuilder = new C0.f_2(recoveryKitActivity);
                    g.b_2 alertParams = (g.b_2) alertDialogBuilder.b;
                    alertParams.d = "The kit is shown once";
                    alertParams.f = "For your security the recovery code is not stored on the server or in the app. If you did not save it, generate a new kit and write the new code down.";
                    alertDialogBuilder.c("OK", null);
                    alertDialogBuilder.d();
                }
                return a1.h.c;
            default:
                // While recoveryFlag is set, a further tap starts nothing, so only one kit
                // creation runs at a time.
                if (!recoveryKitActivity.recoveryFlag) {
                    Prefs prefs = new Prefs(recoveryKitActivity, 1);
                    String deviceToken = prefs.getDeviceToken();
                    byte[] bArr = VaultSession.cacheKey;
                    byte[] bArr2 = VaultSession.vaultKey;
                    // Kit creation needs the device token and both session keys. If any of them is
                    // null, nothing is launched and the user is asked to unlock with the
                    // passphrase.
                    if (deviceToken != null && bArr != null && bArr2 != null) {
                        // The flag is set before launching, so a second tap before the coroutine
                        // starts is ignored.
                        recoveryKitActivity.recoveryFlag = true;
                        s1.u_2.f(androidx.lifecycle.P_2.e(recoveryKitActivity), null, new CreateRecoveryKit(bArr2, bArr, prefs, recoveryKitActivity, recoveryKitActivity, deviceToken, null), 3);
                    } else {
                        C0.f_2 alertDialogBuilder2 = new C0.f_2(recoveryKitActivity);
                        g.b_2 alertParams2 = (g.b_2) alertDialogBuilder2.b;
                        alertParams2.d = "Unlock with your passphrase first";
                        alertParams2.f = "Recovery material is protected by your master passphrase. Lock the vault, unlock it with the passphrase, then try again.";
                        alertDialogBuilder2.c("OK", null);
                        alertDialogBuilder2.d();
                    }
                }
                return a1.h.c;
        }
    }
}

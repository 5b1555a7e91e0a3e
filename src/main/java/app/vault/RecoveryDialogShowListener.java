/*
 * Connects the dialog's neutral button to copying the recovery code once the dialog is shown,
 * since getButton returns null before then. Setting the listener on the button itself, instead of
 * through the dialog builder, means pressing it copies the code without closing the dialog.
 */
package app.vault;

import android.content.DialogInterface;

import au.com.alleza.RecoverVaultActivity;

import androidx.appcompat.app.AlertDialog;

public final class RecoveryDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public final RecoverVaultActivity activity;

    public final String code;

    public RecoveryDialogShowListener(final AlertDialog dialog, final RecoverVaultActivity activity, final String code) {
        this.dialog = dialog;
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new app.vault.CopyRecoveryCodeListener(this.activity, this.code));
    }
}

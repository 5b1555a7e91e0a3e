/*
 * Wires the recovery-kit dialog's buttons once the dialog is on screen. The neutral button copies
 * the recovery code through ClickAction kind 0. The positive button gets a DialogClickListener
 * that dismisses only when the confirmation box is ticked. This has to happen in onShow because
 * AlertDialog.getButton returns null until the dialog has been shown.
 */
package app.vault;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import app.ui.CheckChangeListener;

import au.com.alleza.RecoveryKitActivity;

public final class RecoveryDialogListener implements DialogInterface.OnShowListener {
    public final RecoveryKitActivity activity;
    public final AlertDialog dialog;
    public final RecoveryKitActivity context;
    public final CheckBox checkBox;
    public final String recoveryCode;

    public RecoveryDialogListener(AlertDialog alertDialog, CheckBox checkBox, RecoveryKitActivity recoveryKitActivity, String str, RecoveryKitActivity recoveryKitActivity2) {
        this.dialog = alertDialog;
        this.checkBox = checkBox;
        this.activity = recoveryKitActivity;
        this.recoveryCode = str;
        this.context = recoveryKitActivity2;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int i = RecoveryKitActivity.NO_FLAGS;
        AlertDialog alertDialog = this.dialog;
        View button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        View button2 = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        // The positive button stays disabled until the confirmation box is ticked
        button.setEnabled(false);
        // CheckChangeListener with kind 1 receives the positive button and is called each time the
        // box's ticked state changes.
        this.checkBox.setOnCheckedChangeListener(new CheckChangeListener(button, 1));
        button2.setOnClickListener(new ClickAction(this.activity, this.recoveryCode, this.context));
        // Replacing the positive button's click listener stops AlertDialog from dismissing on its
        // own, so closing depends only on DialogClickListener.
        button.setOnClickListener(new DialogClickListener(this.checkBox, 0, alertDialog));
    }
}

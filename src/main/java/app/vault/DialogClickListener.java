/*
 * Click listener with two behaviours picked by kind. Kind 0 serves the recovery dialog's positive
 * button, which closes the dialog only once the confirmation box is ticked. Any other kind starts
 * EditItemActivity from a VaultFragment. The checkBox and dialog fields are untyped and read per
 * kind: for the editor, checkBox holds the fragment and dialog holds the Context used to build the
 * Intent.
 */
package app.vault;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import app.devices.VaultFragment;

import au.com.alleza.EditItemActivity;
import au.com.alleza.RecoveryKitActivity;

public final class DialogClickListener implements View.OnClickListener {
    // 0 dismisses the dialog once the box is ticked, anything else opens the item editor
    public final int kind;
    public final Object checkBox;
    public final Object dialog;

    public DialogClickListener(Object checkBox, int i, Object dialog) {
        this.kind = i;
        this.checkBox = checkBox;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Object obj = this.checkBox;
        Object obj2 = this.dialog;
        switch (this.kind) {
            case 0:
                int i = RecoveryKitActivity.NO_FLAGS;
                // With the box unticked the click has no effect, so the dialog stays open.
                if (((CheckBox) obj).isChecked()) {
                    ((AlertDialog) obj2).dismiss();
                    return;
                }
                return;
            default:
                Intent intent = new Intent((Context) obj2, (Class<?>) EditItemActivity.class);
                VaultFragment vaultFragment = (VaultFragment) obj;
                vaultFragment.startActivity(intent);
                return;
        }
    }
}

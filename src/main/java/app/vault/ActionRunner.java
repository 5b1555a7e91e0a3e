/*
 * Wraps four UI actions behind one Function0, so a caller can pass a single callback object; the
 * int given at construction picks which action invoke runs. The two Object fields hold that
 * action's receivers and are cast inside each case, so an action code must be paired with the
 * types its branch expects or invoke throws ClassCastException. The actions open the
 * device-pairing screen, lock the vault and close a screen, open the sign-in approval screen, or
 * submit a typed passphrase for unlocking.
 */
package app.vault;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.widget.Toast;

import au.com.alleza.ApproveSignInActivity;
import au.com.alleza.MailLinkActivity;
import au.com.alleza.PairDeviceActivity;
import au.com.alleza.SecurityActivity;

import com.google.android.material.textfield.TextInputEditText;

import app.devices.DevicesFragment;
import app.devices.VaultFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionRunner implements Function0 {
    public final int action;
    public final Object first;
    public final Object second;

    /**
     * Argument order is first, action, second, which differs from the field order.
     */
    public ActionRunner(Object obj, int i, Object obj2) {
        this.action = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object invoke() {
        Object obj = this.first;
        Object obj2 = this.second;
        switch (action) {
            case 0:
                int code = MailLinkActivity.DEFAULT_CODE;
                Intent intent = new Intent((MailLinkActivity) obj2, PairDeviceActivity.class);
                ((MailLinkActivity) obj).startActivity(intent);
                break;
            case 1:
                int code2 = SecurityActivity.NO_FLAGS;
                // Locks before the toast and finish, so the vault is already locked when the
                // screen closes.
                VaultSession.lockVault();
                Toast.makeText((SecurityActivity) obj, "Vault locked.", 0).show();
                ((SecurityActivity) obj2).finish();
                break;
            case 2:
                Intent intent2 = new Intent((Context) obj2, ApproveSignInActivity.class);
                ((DevicesFragment) obj).startActivity(intent2);
                break;
            default:
                TextInputEditText input = (TextInputEditText) obj2;
                Editable text = input.getText();
                // A null Editable becomes an empty passphrase, so unlockWithPassphrase never
                // receives null; the input view is passed along with it.
                String passphrase = text != null ? text.toString() : null;
                if (passphrase == null) {
                    passphrase = "";
                }
                ((VaultFragment) obj).unlockWithPassphrase(passphrase, input);
                break;
        }
        return Unit.INSTANCE;
    }
}

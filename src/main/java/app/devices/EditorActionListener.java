/*
 * Lets the keyboard's Done action on the passphrase field start a passphrase unlock on the vault
 * fragment.
 */
package app.devices;

import android.text.Editable;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final VaultFragment fragment;
    public final TextInputEditText editText;

    public EditorActionListener(VaultFragment vaultFragment, TextInputEditText textInputEditText) {
        this.fragment = vaultFragment;
        this.editText = textInputEditText;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        TextInputEditText textInputEditText = this.editText;
        // 6 is EditorInfo.IME_ACTION_DONE. Other actions return false, so the default handling
        // still runs.
        if (i == 6) {
            Editable text = textInputEditText.getText();
            String value = text != null ? text.toString() : null;
            // A null Editable becomes an empty string, so unlockWithPassphrase always receives a
            // non-null value.
            if (value == null) {
                value = "";
            }
            this.fragment.unlockWithPassphrase(value, textInputEditText);
            return true;
        }
        return false;
    }
}

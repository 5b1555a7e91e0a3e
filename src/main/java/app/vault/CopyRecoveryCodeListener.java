/*
 * When the attached view is clicked, copies a recovery code to the clipboard under a fixed label
 * and confirms it with a short toast.
 */
package app.vault;

import android.view.View;
import android.widget.Toast;

import au.com.alleza.RecoverVaultActivity;

import vault.util.VaultUtils;

public final class CopyRecoveryCodeListener implements View.OnClickListener {
    public final RecoverVaultActivity activity;

    public final String code;

    public CopyRecoveryCodeListener(final RecoverVaultActivity activity, final String code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void onClick(View view) {
        RecoverVaultActivity activity = this.activity;
        VaultUtils.copyToClipboard(activity, "Keyring recovery code", this.code);
        // A duration of 0 is Toast.LENGTH_SHORT.
        Toast.makeText(activity, "Recovery code copied.", 0).show();
    }
}

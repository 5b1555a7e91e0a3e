package app.devices;

import android.widget.TextView;

import async.TaskJob;
import async.Tasks;
import base.VoidValue;
import collections.ImmutableEmptyList;
import functions.Func0;
import vault.VaultSession;

/**
 * Vault actions. 0 re-runs the device check; any other value locks the vault.
 */
public final class VaultResetAction implements Func0 {
    public final int which;
    public final VaultFragment fragment;

    public VaultResetAction(VaultFragment vaultFragment, int i) {
        this.which = i;
        this.fragment = vaultFragment;
    }

    @Override
    public final Object call() {
        switch (this.which) {
            case 0:
                this.fragment.checkDevice();
                break;
            default:
                VaultFragment vaultFragment = this.fragment;
                // The unlock job is cancelled and cleared before the session ends. The decrypted
                // entries and the search text are also dropped.
                TaskJob job = vaultFragment.unlockJob;
                if (job != null) {
                    Tasks.cancel(job);
                }
                vaultFragment.unlockJob = null;
                vaultFragment.entries = ImmutableEmptyList.INSTANCE;
                TextView textView = vaultFragment.searchField;
                if (textView != null) {
                    textView.setText("");
                }
                VaultSession.end();
                break;
        }
        return VoidValue.INSTANCE;
    }
}

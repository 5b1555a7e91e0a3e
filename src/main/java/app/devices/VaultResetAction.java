/*
 * Deferred vault-screen action. 0 re-runs the fragment's device check. Any other value locks the
 * vault and clears the fragment's in-memory state.
 */
package app.devices;

import android.widget.TextView;

import app.vault.VaultSession;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.Job;

public final class VaultResetAction implements Function0 {
    public final int which;
    public final VaultFragment fragment;

    public VaultResetAction(VaultFragment vaultFragment, int i) {
        this.which = i;
        this.fragment = vaultFragment;
    }

    @Override
    public final Object invoke() {
        switch (this.which) {
            case 0:
                this.fragment.checkDevice();
                break;
            default:
                VaultFragment vaultFragment = this.fragment;
                // Any running unlock job is cancelled and its reference cleared before the session
                // is locked.
                Job job = vaultFragment.unlockJob;
                if (job != null) {
                    job.cancel(null);
                }
                vaultFragment.unlockJob = null;
                // Drops the loaded entries and empties the search field. The field may be null if
                // its view was never built.
                vaultFragment.entries = CollectionsKt.emptyList();
                TextView textView = vaultFragment.searchField;
                if (textView != null) {
                    textView.setText("");
                }
                VaultSession.lockVault();
                break;
        }
        return Unit.INSTANCE;
    }
}

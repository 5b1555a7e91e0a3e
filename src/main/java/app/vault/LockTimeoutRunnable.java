/*
 * Runnable that does one of two jobs on a MainActivity, chosen by the action code. Action 0
 * cancels the pending delayed task, clears the stored lock deadline and locks the vault; any other
 * code restores the home tab.
 */
package app.vault;

import au.com.alleza.MainActivity;

public final class LockTimeoutRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public LockTimeoutRunnable(MainActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                int code = MainActivity.NONE;
                MainActivity activity = this.activity;
                activity.mainHandler.removeCallbacks(activity.tabRestoreTask);
                // Zero means no deadline, which VaultLockObserver.onStart treats as nothing to
                // enforce.
                activity.lastPauseTime = 0L;
                VaultSession.lockVault();
                break;
            default:
                int code2 = MainActivity.NONE;
                this.activity.restoreHomeTab();
                break;
        }
    }
}

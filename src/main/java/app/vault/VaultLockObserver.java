/*
 * Enforces the vault's auto-lock timeout while the activity goes to the background and returns.
 * onStop stores a deadline in MainActivity.lastPauseTime and posts the activity's tabRestoreTask
 * to run when it passes; onStart cancels that task, locks the vault if the deadline has already
 * gone by, and then clears the deadline. The remaining lifecycle callbacks do nothing.
 */
package app.vault;

import android.os.Handler;
import android.os.SystemClock;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import au.com.alleza.MainActivity;

public final class VaultLockObserver implements DefaultLifecycleObserver {
    public final MainActivity activity;

    public VaultLockObserver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {}

    @Override
    public final void onResume(LifecycleOwner owner) {}

    @Override
    public final void onPause(LifecycleOwner owner) {}

    @Override
    public final void onStop(LifecycleOwner owner) {
        // With the vault already locked there is no deadline to set; a new generation number is
        // taken from generationCounter and stored instead.
        if (VaultSession.vaultKey == null) {
            VaultSession.generation = VaultSession.generationCounter.incrementAndGet();
            return;
        }
        int timeoutMinutes = this.activity.getSharedPreferences("webauth_vault", 0).getInt("lock_timeout_minutes", 5);
        long timeoutMillis;
        // A zero or negative setting means lock at once; for example, 5 minutes gives 300000 ms.
        if (timeoutMinutes <= 0) {
            timeoutMillis = 0L;
        } else {
            timeoutMillis = timeoutMinutes * 60000L;
        }
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so the
        // deadline stays valid while the device sleeps.
        this.activity.lastPauseTime = SystemClock.elapsedRealtime() + timeoutMillis;
        MainActivity host = this.activity;
        host.mainHandler.removeCallbacks(host.tabRestoreTask);
        MainActivity host2 = this.activity;
        // Removing before posting keeps at most one task pending.
        host2.mainHandler.postDelayed(host2.tabRestoreTask, timeoutMillis);
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {}

    @Override
    public final void onStart(LifecycleOwner owner) {
        MainActivity host = this.activity;
        Handler handler = host.mainHandler;
        LockTimeoutRunnable task = host.tabRestoreTask;
        handler.removeCallbacks(task);
        if (VaultSession.vaultKey != null) {
            long lastPause = host.lastPauseTime;
            long now = SystemClock.elapsedRealtime();
            // Handler delays use uptime, which pauses in deep sleep, so the task may not have
            // fired yet; this check locks anyway. For example, a stop at 1000 ms with 5 minutes
            // gives a deadline of 301000; a start at 400000 locks, and a start at 200000 does not.
            if (lastPause > 0L && now >= lastPause) {
                handler.removeCallbacks(task);
                host.lastPauseTime = 0L;
                VaultSession.lockVault();
            }
        }
        // Cleared on every start, whether or not the vault was locked, so an old deadline is never
        // checked by a later onStart.
        host.lastPauseTime = 0L;
    }
}

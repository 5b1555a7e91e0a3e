package app.belverix;

import au.com.alleza.MainActivity;

import app.vault.LockTimeoutRunnable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Vault-lock listener that MainActivity registers in VaultSession.listeners. lockVault may call it
 * off the main thread, so kind 1 only marks the switch as pending and posts it to mainHandler,
 * where LockTimeoutRunnable action 1 brings the vault tab back.
 */
public final class NavigationListener implements Function0<Unit> {
    public final int kind;
    public final MainActivity activity;

    public NavigationListener(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Unit invoke() {
        if (kind == 1) {
            MainActivity activity = this.activity;
            activity.tabPending = true;
            activity.mainHandler.post(new LockTimeoutRunnable(activity, 1));
        }
        return Unit.INSTANCE;
    }
}

/*
 * Click handler for the recovery screen. Action 0 and every other action code have the same
 * result: the activity is finished and Unit is returned, so the code passed to the constructor
 * does not change behaviour.
 */
package app.vault;

import android.app.Activity;

import au.com.alleza.RecoverVaultActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RecoverVaultClickHandler implements Function0 {
    public final int action;
    public final RecoverVaultActivity activity;

    public RecoverVaultClickHandler(RecoverVaultActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        Activity activity = this.activity;
        switch (action) {
            case 0:
                int code = RecoverVaultActivity.NONE;
                activity.finish();
                return Unit.INSTANCE;
            default:
                int i = RecoverVaultActivity.NONE;
                activity.finish();
                return Unit.INSTANCE;
        }
    }
}

package app.vault;

import android.app.Activity;

import au.com.alleza.RecoverVaultActivity;

public final class RecoverVaultClickHandler implements k1.a_2 {
    public final int action;
    public final RecoverVaultActivity activity;

    public RecoverVaultClickHandler(RecoverVaultActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object a() {
        Activity activity = this.activity;
        // Both branches finish the activity, so the action value makes no difference.
        switch (action) {
            case 0:
                int code = RecoverVaultActivity.NONE;
                activity.finish();
                return a1.h.c;
            default:
                int i = RecoverVaultActivity.NONE;
                activity.finish();
                return a1.h.c;
        }
    }
}

package ui;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Title bar back action for the screens whose own action classes have no closing kind: finishes
 * the activity.
 */
public final class FinishAction implements Function0<Unit> {
    public final Activity activity;

    public FinishAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final Unit invoke() {
        this.activity.finish();
        return Unit.INSTANCE;
    }
}

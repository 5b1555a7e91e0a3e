/*
 * Adapts a Kotlin no-argument function to a View click listener.
 */
package app.devices;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Every branch of onClick invokes the same action, so this value never changes what a click
     * does.
     */
    public final int which;
    public final Function0 action;

    public ClickDispatcher(Function0 function0, int i) {
        this.which = i;
        this.action = function0;
    }

    @Override
    public final void onClick(View view) {
        // The action's return value is discarded.
        switch (this.which) {
            case 0:
                this.action.invoke();
                break;
            case 1:
                this.action.invoke();
                break;
            case 2:
                this.action.invoke();
                break;
            case 3:
                this.action.invoke();
                break;
            default:
                this.action.invoke();
                break;
        }
    }
}

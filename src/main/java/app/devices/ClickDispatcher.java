package app.devices;

import android.view.View;

import functions.Func0;

/**
 * Adapts a Func0 to a click listener. Every value of which runs the same action, so the value does
 * not change the behaviour.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int which;
    public final Func0 action;

    public ClickDispatcher(Func0 function0, int i) {
        this.which = i;
        this.action = function0;
    }

    @Override
    public final void onClick(View view) {
        switch (this.which) {
            case 0:
                this.action.call();
                break;
            case 1:
                this.action.call();
                break;
            case 2:
                this.action.call();
                break;
            case 3:
                this.action.call();
                break;
            default:
                this.action.call();
                break;
        }
    }
}

package tasks;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.devices.CodeEntryView;

/**
 * Posted to a CodeEntryView (kind 14) when its screen opens and when its cells are tapped: moves
 * the focus to the view's hidden input and shows the soft keyboard for it.
 */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final View target;

    public DelayedAction(int kind, View target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        EditText input = ((CodeEntryView) this.target).input;
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }
}

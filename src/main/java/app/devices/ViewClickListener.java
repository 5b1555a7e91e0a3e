/*
 * Click listener for a CodeEntryView. Both kind values post the same DelayedAction for the view to
 * the view's message queue, so the action runs on the UI thread after the click handler returns.
 */
package app.devices;

import android.view.View;

import tasks.DelayedAction;

public final class ViewClickListener implements View.OnClickListener {

    public final CodeEntryView codeEntryView;

    public final int kind;

    public ViewClickListener(CodeEntryView codeEntryView, int kind) {
        this.kind = kind;
        this.codeEntryView = codeEntryView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                CodeEntryView codeEntryView = this.codeEntryView;
                codeEntryView.getClass();
                codeEntryView.post(new DelayedAction(14, codeEntryView));
                break;
            default:
                CodeEntryView codeEntryView2 = this.codeEntryView;
                codeEntryView2.getClass();
                codeEntryView2.post(new DelayedAction(14, codeEntryView2));
                break;
        }
    }
}

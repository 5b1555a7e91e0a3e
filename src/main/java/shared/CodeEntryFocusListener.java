package shared;

import android.view.View;

import app.devices.CodeEntryView;

/**
 * Focus listener of a CodeEntryView's hidden input: redraws the cells, so the active cell is
 * highlighted only while the input has focus.
 */
public final class CodeEntryFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final CodeEntryView codeEntryView;

    public CodeEntryFocusListener(int kind, CodeEntryView codeEntryView) {
        this.kind = kind;
        this.codeEntryView = codeEntryView;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        this.codeEntryView.updateCells();
    }
}

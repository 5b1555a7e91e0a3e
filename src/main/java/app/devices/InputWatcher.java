/*
 * Text watcher shared by two inputs and picked by kind. With kind 0 it keeps a CodeEntryView's
 * input no longer than its cell count, refreshes the cells and reports a full code. With any other
 * kind it reruns the VaultFragment's search filter. Only afterTextChanged does any work.
 */
package app.devices;

import android.text.Editable;
import android.text.TextWatcher;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class InputWatcher implements TextWatcher {

    public final int kind;

    /**
     * Cast to CodeEntryView for kind 0 and to VaultFragment otherwise; a mismatched pair fails
     * with a ClassCastException on the first edit.
     */
    public final Object target;

    public InputWatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.kind) {
            case 0:
                String obj = editable != null ? editable.toString() : null;
                if (obj == null) {
                    obj = "";
                }
                // Trim input longer than the number of cells, otherwise report a full code.
                if (obj.length() > ((CodeEntryView) this.target).cellCount) {
                    ((CodeEntryView) this.target).input.setText(StringsKt.take(obj, ((CodeEntryView) this.target).cellCount));
                    // setText re-enters this watcher with the trimmed text, and that nested call
                    // updates the cells and fires onComplete; with 6 cells, pasting 8 digits
                    // completes with the first 6. The cursor is then moved to the end.
                    CharSequence text = ((CodeEntryView) this.target).input.getText();
                    ((CodeEntryView) this.target).input.setSelection(text != null ? text.length() : 0);
                } else {
                    ((CodeEntryView) this.target).updateCells();
                    if (obj.length() == ((CodeEntryView) this.target).cellCount) {
                        Function1 onComplete = ((CodeEntryView) this.target).getOnComplete();
                        if (onComplete != null) {
                            onComplete.invoke(obj);
                        }
                    }
                }
                return;
            default:
                ((VaultFragment) this.target).applySearchFilter();
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i2, int i3, int i4) {
        switch (this.kind) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i2, int i3, int i4) {
        switch (this.kind) {
            case 0:
                break;
            default:
                break;
        }
    }
}

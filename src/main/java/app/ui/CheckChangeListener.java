package app.ui;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Follows a check box. Kind 1 keeps target enabled only while the box is ticked.
 */
public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final View target;

    public final int kind;

    public CheckChangeListener(View target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (this.kind == 1) {
            this.target.setEnabled(isChecked);
        }
    }
}

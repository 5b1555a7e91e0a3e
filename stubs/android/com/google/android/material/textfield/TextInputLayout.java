// Stand-in for Google Material's com.google.android.material.textfield.TextInputLayout: holds an
// EditText in a box (filled, or outlined with a stroke that takes its focused colour while the text
// has focus; rounded corners) and, in password-toggle mode, an end icon that shows or hides the
// password. The hint stays on the EditText itself.
package com.google.android.material.textfield;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {
    private static final int BOX_BACKGROUND_NONE = 0;
    public static final int BOX_BACKGROUND_OUTLINE = 2;
    private static final int END_ICON_NONE = 0;
    public static final int END_ICON_PASSWORD_TOGGLE = 1;

    private final FrameLayout inputFrame;
    private final GradientDrawable boxBackground = new GradientDrawable();
    private final int endIconSize;
    private EditText editText;
    private ImageButton endIconView;
    private int boxBackgroundMode = BOX_BACKGROUND_NONE;
    private int boxBackgroundColor;
    private int defaultStrokeColor;
    private int focusedStrokeColor;
    private int boxStrokeWidth;
    private boolean hintEnabled = true;
    private int endIconMode = END_ICON_NONE;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The XML attributes in attrs are not read here, unlike Material, which takes the box
        // mode, colours, stroke width and end icon from them; only the theme's colours seed the
        // stroke.
        TypedArray theme = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent, android.R.attr.colorControlNormal});
        focusedStrokeColor = theme.getColor(0, 0);
        defaultStrokeColor = theme.getColor(1, 0);
        theme.recycle();
        endIconSize = Math.round(48 * getResources().getDisplayMetrics().density);
        inputFrame = new FrameLayout(context);
        // The frame's drawable state follows the EditText, so the box shows the focused stroke colour.
        inputFrame.setAddStatesFromChildren(true);
        super.addView(inputFrame, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    // An EditText goes into the box; any other view below it.
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof EditText) {
            editText = (EditText) child;
            inputFrame.addView(child, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            updateEndIcon();
        } else {
            super.addView(child, index, params);
        }
    }

    public void setBoxBackgroundMode(int boxBackgroundMode) {
        this.boxBackgroundMode = boxBackgroundMode;
        updateBox();
    }

    public void setBoxBackgroundColor(int boxBackgroundColor) {
        this.boxBackgroundColor = boxBackgroundColor;
        updateBox();
    }

    // A single colour is the focused stroke colour; a state list also gives the unfocused one.
    public void setBoxStrokeColorStateList(ColorStateList boxStrokeColorStateList) {
        if (boxStrokeColorStateList.isStateful()) {
            defaultStrokeColor = boxStrokeColorStateList.getDefaultColor();
            // The disabled and hovered colours in the list are ignored, whereas Material also
            // keeps those two from a stateful list.
            focusedStrokeColor = boxStrokeColorStateList.getColorForState(new int[] {android.R.attr.state_focused, android.R.attr.state_enabled}, -1);
        } else {
            focusedStrokeColor = boxStrokeColorStateList.getDefaultColor();
        }
        updateBox();
    }

    public void setBoxStrokeWidth(int boxStrokeWidth) {
        this.boxStrokeWidth = boxStrokeWidth;
        updateBox();
    }

    public void setBoxCornerRadii(float topStart, float topEnd, float bottomStart, float bottomEnd) {
        boxBackground.setCornerRadii(new float[] {topStart, topStart, topEnd, topEnd, bottomEnd, bottomEnd, bottomStart, bottomStart});
    }

    private void updateBox() {
        if (boxBackgroundMode == BOX_BACKGROUND_NONE) {
            inputFrame.setBackground(null);
            return;
        }
        boxBackground.setColor(boxBackgroundColor);
        ColorStateList stroke = new ColorStateList(new int[][] {{android.R.attr.state_focused}, {}}, new int[] {focusedStrokeColor, defaultStrokeColor});
        // One width serves both focused and unfocused states here, while Material draws the
        // focused stroke with its own separate focused width.
        boxBackground.setStroke(boxBackgroundMode == BOX_BACKGROUND_OUTLINE ? boxStrokeWidth : 0, stroke);
        inputFrame.setBackground(boxBackground);
    }

    public boolean isHintEnabled() {
        return hintEnabled;
    }

    public void setHintEnabled(boolean enabled) {
        // Only the flag is stored; in Material this call also turns the floating hint label on or
        // off.
        hintEnabled = enabled;
    }

    public int getEndIconMode() {
        return endIconMode;
    }

    public void setEndIconMode(int endIconMode) {
        this.endIconMode = endIconMode;
        updateEndIcon();
    }

    // The icon sits over the end of the EditText, whose end padding makes room for it.
    private void updateEndIcon() {
        boolean wanted = endIconMode == END_ICON_PASSWORD_TOGGLE && editText != null;
        if (wanted && endIconView == null) {
            endIconView = new ImageButton(getContext());
            endIconView.setImageResource(android.R.drawable.ic_menu_view);
            endIconView.setBackground(null);
            endIconView.setContentDescription("Show password");
            endIconView.setOnClickListener(v -> togglePasswordVisibility());
            inputFrame.addView(endIconView, new FrameLayout.LayoutParams(endIconSize, endIconSize, Gravity.END | Gravity.CENTER_VERTICAL));
            editText.setPaddingRelative(editText.getPaddingStart(), editText.getPaddingTop(), editText.getPaddingEnd() + endIconSize, editText.getPaddingBottom());
        } else if (!wanted && endIconView != null) {
            inputFrame.removeView(endIconView);
            endIconView = null;
            if (editText != null) {
                editText.setPaddingRelative(editText.getPaddingStart(), editText.getPaddingTop(), editText.getPaddingEnd() - endIconSize, editText.getPaddingBottom());
            }
        }
    }

    private void togglePasswordVisibility() {
        int selection = editText.getSelectionEnd();
        boolean hidden = editText.getTransformationMethod() instanceof PasswordTransformationMethod;
        editText.setTransformationMethod(hidden ? null : PasswordTransformationMethod.getInstance());
        endIconView.setSelected(hidden);
        endIconView.setContentDescription(hidden ? "Hide password" : "Show password");
        if (selection >= 0) {
            editText.setSelection(selection);
        }
    }
}

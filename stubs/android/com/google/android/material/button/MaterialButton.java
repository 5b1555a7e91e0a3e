// Stand-in for Google Material's com.google.android.material.button.MaterialButton: a Button drawn on a
// rounded shape (fill from the background tint, optional stroke, top and bottom insets) with an
// optional tinted icon placed at its start or end, or next to its text.
package com.google.android.material.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.Button;

public class MaterialButton extends Button {
    private static final int ICON_GRAVITY_START = 1;
    private static final int ICON_GRAVITY_TEXT_START = 2;
    private static final int ICON_GRAVITY_END = 3;
    private static final int ICON_GRAVITY_TEXT_END = 4;

    private final GradientDrawable shape = new GradientDrawable();
    private final LayerDrawable insetShape = new LayerDrawable(new Drawable[] {shape});
    private ColorStateList backgroundTint;
    private ColorStateList strokeColor;
    private int strokeWidth;
    private int cornerRadius;
    private int insetTop;
    private int insetBottom;
    private Drawable icon;
    private ColorStateList iconTint;
    private int iconGravity = ICON_GRAVITY_START;
    private int iconPadding;
    private int iconLeft;

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Only the theme's colorAccent is read for the fill. Button attributes in attrs, such as
        // tint, stroke, corner radius, insets and icon, are left unread here, whereas the library
        // applies them from the layout.
        TypedArray theme = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
        backgroundTint = ColorStateList.valueOf(theme.getColor(0, 0));
        theme.recycle();
        cornerRadius = Math.round(4 * density);
        insetTop = Math.round(6 * density);
        insetBottom = insetTop;
        // The background is the inset shape alone, with no ripple on press. The library draws a
        // ripple of its ripple colour over the shape.
        setBackground(insetShape);
        updateShape();
    }

    private void updateShape() {
        shape.setColor(backgroundTint);
        shape.setCornerRadius(cornerRadius);
        shape.setStroke(strokeWidth, strokeColor != null ? strokeColor : ColorStateList.valueOf(0));
        insetShape.setLayerInset(0, 0, insetTop, 0, insetBottom);
        insetShape.invalidateSelf();
    }

    // The tint fills the button's shape, as in the library, instead of tinting a framework background.
    @Override
    public void setBackgroundTintList(ColorStateList tint) {
        backgroundTint = tint;
        updateShape();
    }

    @Override
    public ColorStateList getBackgroundTintList() {
        return backgroundTint;
    }

    public void setStrokeColor(ColorStateList strokeColor) {
        this.strokeColor = strokeColor;
        updateShape();
    }

    public ColorStateList getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        updateShape();
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        updateShape();
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setInsetTop(int insetTop) {
        this.insetTop = insetTop;
        updateShape();
    }

    public int getInsetTop() {
        return insetTop;
    }

    public void setInsetBottom(int insetBottom) {
        this.insetBottom = insetBottom;
        updateShape();
    }

    public int getInsetBottom() {
        return insetBottom;
    }

    public void setIconResource(int iconResourceId) {
        icon = iconResourceId != 0 ? getContext().getDrawable(iconResourceId).mutate() : null;
        updateIcon();
    }

    public void setIconTint(ColorStateList iconTint) {
        this.iconTint = iconTint;
        updateIcon();
    }

    public ColorStateList getIconTint() {
        return iconTint;
    }

    public void setIconGravity(int iconGravity) {
        this.iconGravity = iconGravity;
        iconLeft = 0;
        updateIcon();
        requestLayout();
    }

    public int getIconGravity() {
        return iconGravity;
    }

    public void setIconPadding(int iconPadding) {
        this.iconPadding = iconPadding;
        setCompoundDrawablePadding(iconPadding);
    }

    public int getIconPadding() {
        return iconPadding;
    }

    private void updateIcon() {
        if (icon != null) {
            icon.setTintList(iconTint);
            icon.setBounds(iconLeft, 0, iconLeft + icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        // Any gravity other than the two END values puts the icon at the start. So the library's
        // TOP and TEXT_TOP gravities, which place the icon above the text, are not kept here.
        boolean atEnd = iconGravity == ICON_GRAVITY_END || iconGravity == ICON_GRAVITY_TEXT_END;
        setCompoundDrawablesRelative(atEnd ? null : icon, null, atEnd ? icon : null, null);
    }

    // For the TEXT_ gravities the icon is moved in from the edge so icon and text sit together, centred.
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Layout layout = getLayout();
        if (icon == null || layout == null || (iconGravity != ICON_GRAVITY_TEXT_START && iconGravity != ICON_GRAVITY_TEXT_END)) {
            return;
        }
        float textWidth = 0;
        for (int line = 0; line < layout.getLineCount(); line++) {
            textWidth = Math.max(textWidth, layout.getLineWidth(line));
        }
        int newIconLeft = Math.max(0, (getWidth() - (int) Math.ceil(textWidth) - getPaddingEnd() - icon.getIntrinsicWidth() - iconPadding - getPaddingStart()) / 2);
        if ((getLayoutDirection() == LAYOUT_DIRECTION_RTL) != (iconGravity == ICON_GRAVITY_TEXT_END)) {
            newIconLeft = -newIconLeft;
        }
        if (newIconLeft != iconLeft) {
            iconLeft = newIconLeft;
            updateIcon();
        }
    }
}

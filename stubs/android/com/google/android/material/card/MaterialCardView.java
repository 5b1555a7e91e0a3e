// Stand-in for Google Material's com.google.android.material.card.MaterialCardView: a FrameLayout on a
// rounded card shape (colour, stroke, corner radius, elevation shadow) that clips its content to the
// shape and shows a ripple of its ripple colour when pressed.
package com.google.android.material.card;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaterialCardView extends FrameLayout {
    private final GradientDrawable cardShape = new GradientDrawable();
    private final GradientDrawable rippleMask = new GradientDrawable();
    private int strokeColor;
    private int strokeWidth;
    private float radius;
    private ColorStateList rippleColor;

    public MaterialCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the theme's background colour is read. Card attributes in attrs, such as background
        // colour, stroke and radius, are ignored here, whereas the library applies them.
        TypedArray theme = context.obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
        cardShape.setColor(theme.getColor(0, Color.WHITE));
        theme.recycle();
        rippleMask.setColor(Color.WHITE);
        setBackground(cardShape);
        setClipToOutline(true);
    }

    public void setCardBackgroundColor(ColorStateList color) {
        cardShape.setColor(color);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        cardShape.setStroke(strokeWidth, strokeColor);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        cardShape.setStroke(strokeWidth, strokeColor);
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        cardShape.setCornerRadius(radius);
        rippleMask.setCornerRadius(radius);
    }

    public float getRadius() {
        return radius;
    }

    public void setCardElevation(float elevation) {
        setElevation(elevation);
    }

    public float getCardElevation() {
        return getElevation();
    }

    public void setRippleColor(ColorStateList rippleColor) {
        this.rippleColor = rippleColor;
        setForeground(rippleColor != null ? new RippleDrawable(rippleColor, null, rippleMask) : null);
    }

    public ColorStateList getRippleColor() {
        return rippleColor;
    }
}

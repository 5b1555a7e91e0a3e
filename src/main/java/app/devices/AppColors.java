/*
 * Central table of colour ints, built once when the class loads: a named palette followed by role
 * aliases that screen code reads instead of the raw palette names.
 */
package app.devices;

import android.graphics.Color;

/**
 * Colour constants used across the screens, as packed ARGB ints.
 */
public abstract class AppColors {
    /**
     * Color.parseColor reads a #RRGGBB string as fully opaque, so each constant has alpha 0xFF. A
     * string it cannot parse would throw IllegalArgumentException during class initialisation and
     * make the whole class unusable.
     */
    public static final int DEEP_NAVY = Color.parseColor("#07111C");
    public static final int NAVY = Color.parseColor("#0B1B2B");
    public static final int NAVY_LIGHT = Color.parseColor("#0E2138");
    public static final int SLATE_BORDER = Color.parseColor("#1C3A57");
    public static final int NAVY_DARK = Color.parseColor("#0A1726");
    public static final int GOLD = Color.parseColor("#D9A94B");
    public static final int GOLD_LIGHT = Color.parseColor("#F2C96B");
    public static final int CREAM = Color.parseColor("#F2ECDF");
    public static final int MUTED_TEXT = Color.parseColor("#A9B6C7");
    public static final int SUBTLE_TEXT = Color.parseColor("#7F8EA3");
    public static final int GREEN = Color.parseColor("#4FBF7F");
    public static final int RED = Color.parseColor("#E05555");

    // Role names the screen builders use (VaultUtils, the sync footer), each one of the colours above.
    public static final int accent = GOLD;
    public static final int background = DEEP_NAVY;
    public static final int buttonText = GOLD_LIGHT;
    public static final int textPrimary = CREAM;
    public static final int textSecondary = MUTED_TEXT;
    public static final int textHint = SUBTLE_TEXT;
    public static final int inputBackground = NAVY_DARK;
    public static final int surface = NAVY_LIGHT;
    public static final int outline = SLATE_BORDER;
    public static final int success = GREEN;
    public static final int danger = RED;
    /**
     * Uppercase duplicate of success. Both hold GREEN, so either name gives the same int.
     */
    public static final int SUCCESS = GREEN;
}

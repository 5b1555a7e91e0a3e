// Stand-in for androidx.transition's internal ViewUtils API 29 helper, under the name VaultUtils.kt
// uses: the view's transition alpha.
package viewcompat;

import android.view.View;

public final class ViewUtilsCompat {
    private ViewUtilsCompat() {}

    public static void setTransitionAlpha(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }

    public static float getTransitionAlpha(View view) {
        return view.getTransitionAlpha();
    }
}

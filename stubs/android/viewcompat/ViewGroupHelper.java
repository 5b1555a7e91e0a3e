// Stand-in for androidx.transition's internal ViewGroupUtils, under the name VaultUtils.kt uses:
// suppresses or resumes layout of a view group during a transition.
package viewcompat;

import android.view.ViewGroup;

public final class ViewGroupHelper {
    private ViewGroupHelper() {}

    public static void setTransitionGroup(ViewGroup group, boolean suppress) {
        group.suppressLayout(suppress);
    }
}

package databinding;

import android.widget.LinearLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The views of activity_main that MainActivity uses: the root and the bottom navigation bar.
 */
public final class ActivityMainBinding {
    public final LinearLayout root;
    public final BottomNavigationView bottomNav;

    public ActivityMainBinding(LinearLayout root, BottomNavigationView bottomNav) {
        this.root = root;
        this.bottomNav = bottomNav;
    }
}

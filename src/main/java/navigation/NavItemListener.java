package navigation;

import android.view.MenuItem;

import au.com.alleza.MainActivity;

import com.google.android.material.navigation.NavigationBarView;

/**
 * Bottom bar listener: shows the tab that was picked. Returning true keeps the item selected.
 */
public final class NavItemListener implements NavigationBarView.OnItemSelectedListener {
    public final MainActivity activity;

    public NavItemListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        activity.showTab(item.getItemId());
        return true;
    }
}

// Stand-in for Google Material's com.google.android.material.navigation.NavigationBarView: a bar with one
// labelled tab per item of the menu named by its app:menu attribute; tapping a tab selects its item.
package com.google.android.material.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public abstract class NavigationBarView extends FrameLayout {
    public interface OnItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final Menu menu;
    private final LinearLayout menuView;
    private OnItemSelectedListener selectedListener;
    private int selectedItemId;

    public NavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A framework menu (the one a PopupMenu keeps) holds the items.
        menu = new PopupMenu(context, this).getMenu();
        int menuAttr = getResources().getIdentifier("menu", "attr", context.getPackageName());
        if (menuAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {menuAttr});
            int menuRes = a.getResourceId(0, 0);
            a.recycle();
            if (menuRes != 0) {
                new MenuInflater(context).inflate(menuRes, menu);
            }
        }
        TypedArray theme = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent, android.R.attr.textColorSecondary});
        ColorStateList labelColors = new ColorStateList(
                new int[][] {{android.R.attr.state_selected}, {}},
                new int[] {theme.getColor(0, 0), theme.getColor(1, 0)});
        theme.recycle();
        float density = getResources().getDisplayMetrics().density;
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        addView(menuView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Each tab is a text label only. Item icons, which the library shows above the labels,
            // are not drawn here.
            TextView tab = new TextView(context);
            tab.setId(item.getItemId());
            tab.setText(item.getTitle());
            tab.setTextSize(12.0f);
            tab.setTextColor(labelColors);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setEllipsize(TextUtils.TruncateAt.END);
            tab.setMinHeight(Math.round(56 * density));
            tab.setPadding(Math.round(4 * density), 0, Math.round(4 * density), 0);
            tab.setClickable(true);
            tab.setFocusable(true);
            tab.setOnClickListener(v -> setSelectedItemId(item.getItemId()));
            menuView.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        if (menu.size() > 0) {
            selectedItemId = menu.getItem(0).getItemId();
        }
        updateTabs();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        selectedListener = listener;
    }

    public int getSelectedItemId() {
        return selectedItemId;
    }

    // The listener hears only of a newly chosen item, and may refuse it by returning false.
    public void setSelectedItemId(int itemId) {
        MenuItem item = menu.findItem(itemId);
        // Choosing the already selected item again does nothing here. The library, when no
        // reselect listener is set, passes that item to the selected listener again.
        if (item == null || itemId == selectedItemId) {
            return;
        }
        if (selectedListener != null && !selectedListener.onNavigationItemSelected(item)) {
            return;
        }
        selectedItemId = itemId;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < menuView.getChildCount(); i++) {
            menuView.getChildAt(i).setSelected(menuView.getChildAt(i).getId() == selectedItemId);
        }
    }
}

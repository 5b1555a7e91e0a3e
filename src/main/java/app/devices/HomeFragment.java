/*
 * Builds the home screen as a scrolling column: a logo, a time-of-day greeting, five navigation
 * cards and a version label. Three cards switch tabs in the hosting activity through HomeNavAction
 * with codes 0 to 2. The other two start separate activities through HomeLaunchAction with codes 0
 * and 1.
 */
package app.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Calendar;

import androidx.fragment.app.Fragment;
import kotlin.Pair;
import vault.util.VaultUtils;

public final class HomeFragment
extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup) {
        Context context = this.requireContext();
        // createScrollableScreen returns a pair: the ScrollView that this method returns, and the
        // LinearLayout column that receives all the content.
        Pair screen = VaultUtils.createScrollableScreen(context);
        ScrollView scrollView = (ScrollView) screen.getFirst();
        ViewGroup column = (LinearLayout) screen.getSecond();
        column.addView(VaultUtils.createLogoHeader(context, 66));
        // Field 11 is Calendar.HOUR_OF_DAY, from 0 to 23 in the default time zone. An hour of 11
        // gives morning, 17 gives afternoon, and 18 or later gives evening.
        int hour = Calendar.getInstance().get(11);
        View greeting = VaultUtils.createLabel(context, hour < 12 ? "Good morning" : (hour < 18 ? "Good afternoon" : "Good evening"), 27.0f, AppColors.CREAM, 16);
        LinearLayout.LayoutParams greetingParams = new LinearLayout.LayoutParams(-1, -2);
        greetingParams.topMargin = VaultUtils.dpToPx(context, 12);
        greetingParams.bottomMargin = VaultUtils.dpToPx(context, 14);
        greeting.setLayoutParams(greetingParams);
        column.addView(greeting);
        column.addView(VaultUtils.createListItemCard(context, 2131230895, "Password Vault", "Your encrypted logins", new HomeNavAction(this, 0)));
        column.addView(VaultUtils.createListItemCard(context, 2131230886, "Devices", "Manage paired devices", new HomeNavAction(this, 1)));
        column.addView(VaultUtils.createListItemCard(context, 2131230906, "Sign-In & Mail", "Passkeys, mailbox and services", new HomeNavAction(this, 2)));
        column.addView(VaultUtils.createListItemCard(context, 2131230888, "Document Authentication", "Open the firm's signing service", new HomeLaunchAction(this, context, 0)));
        column.addView(VaultUtils.createListItemCard(context, 2131230915, "Service Status", "Check system availability", new HomeLaunchAction(this, context, 1)));
        // The version text is fixed in code, not read from package info.
        View versionLabel = VaultUtils.createLabel(context, "Acme WebAuth 1.9.3", 12.0f, AppColors.SUBTLE_TEXT, 8);
        LinearLayout.LayoutParams versionParams = new LinearLayout.LayoutParams(-1, -2);
        versionParams.topMargin = VaultUtils.dpToPx(context, 26);
        versionLabel.setLayoutParams(versionParams);
        column.addView(versionLabel);
        return scrollView;
    }
}

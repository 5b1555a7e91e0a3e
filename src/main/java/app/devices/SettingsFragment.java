/*
 * Builds the settings screen in code. A scroll view holds a title bar, three tappable cards for
 * passkeys, mail linking and service status, and a closing note. Each card is wired to a deferred
 * action that opens the matching screen.
 */
package app.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import au.com.alleza.R;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import vault.util.VaultUtils;

public final class SettingsFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Context context = requireContext();
        // The pair gives the outer ScrollView, which is returned, and the inner LinearLayout that
        // receives every child in order.
        Pair pair = VaultUtils.createScrollableScreen(context);
        ScrollView scrollView = (ScrollView) pair.getFirst();
        LinearLayout linearLayout = (LinearLayout) pair.getSecond();
        // The title bar's action is PasskeyOpener 0, which switches tabs on the host activity
        // rather than opening passkey settings.
        linearLayout.addView(VaultUtils.createTitleBar(context, "Sign-In & Mail", new PasskeyOpener(this, 0)));
        linearLayout.addView(VaultUtils.createListItemCard(context, R.drawable.ic_key, "Passkeys", "Open Android passkey settings", new PasskeyOpener(this, 1)));
        linearLayout.addView(VaultUtils.createListItemCard(context, R.drawable.ic_mail, "Link SOGo Mail", "Connect your mailbox (uses your mailbox password only to link)", new ActivityLauncher(this, context, 0)));
        linearLayout.addView(VaultUtils.createListItemCard(context, R.drawable.ic_pulse, "Service Status", "Check vault, portal and document services", new ActivityLauncher(this, context, 1)));
        View noteView = VaultUtils.createLabel(context, "Passkeys are provided by Android and the firm's credential provider. Northvale opens the system settings so you can enrol or manage them.", 12.0f, AppColors.SUBTLE_TEXT, 24);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The 20 dp top margin is converted to pixels
        // for this device's density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = VaultUtils.dpToPx(context, 20);
        noteView.setLayoutParams(layoutParams);
        linearLayout.addView(noteView);
        return scrollView;
    }
}

/*
 * Click handler for home cards that switch tabs: action 0, action 1 and any other value each pass
 * a different tab id to MainActivity.selectTab. HomeFragment passes 0 for the vault card, 1 for
 * devices and 2 for sign-in and mail.
 */
package app.devices;

import au.com.alleza.MainActivity;
import androidx.fragment.app.FragmentActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HomeNavAction
implements Function0 {
    public final int action;
    public final HomeFragment owner;

    public HomeNavAction(HomeFragment homeFragment, int action) {
        this.action = action;
        this.owner = homeFragment;
    }

    @Override
    public final Object invoke() {
        switch (this.action) {
            case 0: {
                FragmentActivity host = this.owner.getActivity();
                // getActivity returns null when the fragment is detached, and a host of another
                // type fails the instanceof test; in both cases the click does nothing.
                MainActivity activity = host instanceof MainActivity ? (MainActivity) host : null;
                if (activity != null) {
                    activity.selectTab(2131296590);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                FragmentActivity host = this.owner.getActivity();
                MainActivity activity = host instanceof MainActivity ? (MainActivity) host : null;
                if (activity != null) {
                    activity.selectTab(2131296586);
                }
                return Unit.INSTANCE;
            }
            default: {
                FragmentActivity host = this.owner.getActivity();
                MainActivity activity = host instanceof MainActivity ? (MainActivity) host : null;
                if (activity != null) {
                    activity.selectTab(2131296589);
                }
                return Unit.INSTANCE;
            }
        }
    }
}

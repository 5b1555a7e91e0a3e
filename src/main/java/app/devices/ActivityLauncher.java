/*
 * Deferred action that opens one of two screens from the settings fragment. The int chosen at
 * construction picks MailLinkActivity for 0 and ServiceStatusActivity for any other value, and
 * invoke starts that activity through the fragment.
 */
package app.devices;

import android.content.Context;
import android.content.Intent;

import au.com.alleza.MailLinkActivity;
import au.com.alleza.ServiceStatusActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActivityLauncher implements Function0 {
    /**
     * Selector: 0 opens the mail-link screen and every other value, negatives included, opens the
     * service-status screen.
     */
    public final int which;
    public final SettingsFragment fragment;
    public final Context context;

    public ActivityLauncher(SettingsFragment settingsFragment, Context context, int i) {
        this.which = i;
        this.fragment = settingsFragment;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (this.which) {
            case 0:
                Intent intent = new Intent(this.context, MailLinkActivity.class);
                this.fragment.startActivity(intent);
                return Unit.INSTANCE;
            default:
                Intent intent2 = new Intent(this.context, ServiceStatusActivity.class);
                this.fragment.startActivity(intent2);
                return Unit.INSTANCE;
        }
    }
}

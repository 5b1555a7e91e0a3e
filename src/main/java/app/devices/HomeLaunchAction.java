/*
 * Click handler for home cards that start a separate activity. Action 0 opens the document
 * authentication screen and any other value opens the service status screen. Both go through the
 * owning fragment's startActivity, with an intent built from the stored context.
 */
package app.devices;

import android.content.Context;
import android.content.Intent;

import au.com.alleza.DocumentAuthActivity;
import au.com.alleza.ServiceStatusActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HomeLaunchAction
implements Function0 {
    public final int action;
    public final HomeFragment owner;
    public final Context context;

    public HomeLaunchAction(HomeFragment homeFragment, Context context, int action) {
        this.action = action;
        this.owner = homeFragment;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (this.action) {
            case 0: {
                Intent intent = new Intent(this.context, DocumentAuthActivity.class);
                // Fragment.startActivity throws IllegalStateException if the fragment is no longer
                // attached.
                this.owner.startActivity(intent);
                return Unit.INSTANCE;
            }
            default: {
                Intent intent = new Intent(this.context, ServiceStatusActivity.class);
                this.owner.startActivity(intent);
                return Unit.INSTANCE;
            }
        }
    }
}

package ui;

import android.content.Context;
import android.content.Intent;

import au.com.alleza.AboutActivity;
import au.com.alleza.RecoveryKitActivity;
import au.com.alleza.SecurityActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Launcher for the Other tab's rows. which 0 opens the security screen, 1 the recovery kit, and any
 * other value the About screen. The supplied context builds the explicit intent, and the fragment
 * starts it.
 */
public final class OtherLauncher implements Function0<Unit> {
    public final int which;
    public final OtherFragment fragment;
    public final Context context;

    public OtherLauncher(OtherFragment fragment, Context context, int which) {
        this.which = which;
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public final Unit invoke() {
        switch (this.which) {
            case 0:
                this.fragment.startActivity(new Intent(this.context, SecurityActivity.class));
                break;
            case 1:
                this.fragment.startActivity(new Intent(this.context, RecoveryKitActivity.class));
                break;
            default:
                this.fragment.startActivity(new Intent(this.context, AboutActivity.class));
                break;
        }
        return Unit.INSTANCE;
    }
}

package ui;

import android.app.Activity;
import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Launcher for the Other tab's rows: the fragment starts the screen the row names.
 */
public final class OtherLauncher implements Function0<Unit> {
    public final OtherFragment fragment;
    public final Class<? extends Activity> screen;

    public OtherLauncher(OtherFragment fragment, Class<? extends Activity> screen) {
        this.fragment = fragment;
        this.screen = screen;
    }

    @Override
    public final Unit invoke() {
        this.fragment.startActivity(new Intent(this.fragment.requireContext(), this.screen));
        return Unit.INSTANCE;
    }
}

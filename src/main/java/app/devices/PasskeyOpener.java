/*
 * Settings actions for passkeys, chosen by an int. 0 switches the host MainActivity to a tab. Any
 * other value opens the system passkey settings and falls back to broader settings screens.
 */
package app.devices;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import au.com.alleza.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.Arrays;

import java.util.Iterator;

public final class PasskeyOpener implements Function0 {
    public final int which;
    public final SettingsFragment fragment;

    public PasskeyOpener(SettingsFragment settingsFragment, int i) {
        this.which = i;
        this.fragment = settingsFragment;
    }

    @Override
    public final Object invoke() {
        SettingsFragment settingsFragment = this.fragment;
        switch (this.which) {
            case 0:
                FragmentActivity hostActivity = settingsFragment.getActivity();
                // When the fragment is detached or hosted by another activity, nothing happens.
                MainActivity mainActivity = hostActivity instanceof MainActivity ? (MainActivity) hostActivity : null;
                if (mainActivity != null) {
                    mainActivity.selectTab(2131296587);
                }
                return Unit.INSTANCE;
            default:
                Context context = settingsFragment.requireContext();
                // Order matters: credential-provider settings first, then security settings, then
                // the main settings screen.
                Iterator iterator = Arrays.asList(new Intent[]{new Intent("android.settings.CREDENTIAL_PROVIDER"), new Intent("android.settings.SECURITY_SETTINGS"), new Intent("android.settings.SETTINGS")}).iterator();
                // Try each settings screen in turn until one opens.
                while (true) {
                    if (iterator.hasNext()) {
                        Intent intent = (Intent) iterator.next();
                        try {
                            settingsFragment.startActivity(intent);
                        } catch (Exception e) {
                            // An intent that cannot be started, such as one raising
                            // ActivityNotFoundException, moves the loop on to the next one.
                            continue;
                        }
                    } else {
                        // Shown only when all three intents failed. A successful start skips this
                        // and returns.
                        Toast.makeText(context, "Could not open passkey settings", 0).show();
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}

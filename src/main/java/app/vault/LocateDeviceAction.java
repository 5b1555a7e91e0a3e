package app.vault;

import android.view.View;
import android.widget.Toast;

import au.com.alleza.DeviceLocationActivity;

/**
 * Runs one of two device location screen actions, chosen by kind.
 */
public final class LocateDeviceAction implements k1.a_2 {
    public final DeviceLocationActivity activity;
    // 0 closes the screen, anything else requests the device's location
    public final int kind;

    public LocateDeviceAction(DeviceLocationActivity deviceLocationActivity, int i) {
        this.kind = i;
        this.activity = deviceLocationActivity;
    }

    @Override
    public final Object a() {
        DeviceLocationActivity deviceLocationActivity = this.activity;
        switch (this.kind) {
            case 0:
                int i = DeviceLocationActivity.DEFAULT_ID;
                deviceLocationActivity.finish();
                return a1.h.c;
            default:
                int i2 = DeviceLocationActivity.DEFAULT_ID;
                String deviceToken = new Prefs(deviceLocationActivity, 1).getDeviceToken();
                // A stored device token and a non-negative deviceId are both required. If either
                // is missing, the user sees the pairing toast and nothing is sent.
                if (deviceToken != null && deviceLocationActivity.deviceId >= 0) {
                    View view = deviceLocationActivity.requestButton;
                    // requestButton must be assigned before this runs. If it is null, execution
                    // ends here with an exception.
                    if (view == null) {
                        l1.f_2.g("requestButton");
                        throw null;
                    }
                    // The button is disabled before launching so that repeated taps do not queue
                    // duplicate requests.
                    view.setEnabled(false);
                    s1.u_2.f(androidx.lifecycle.P_2.e(deviceLocationActivity), null, new RequestLocationCoroutine(deviceLocationActivity, null, deviceToken), 3);
                } else {
                    Toast.makeText(deviceLocationActivity, "Pair this device first.", 0).show();
                }
                return a1.h.c;
        }
    }
}

package app.vault;

import android.os.Build;
import android.widget.TextView;

import au.com.alleza.PairDeviceActivity;

import app.devices.AppColors;
import app.devices.CodeEntryView;

public final class PairDeviceClickHandler implements k1.a_2 {
    public final int action;
    public final PairDeviceActivity activity;

    /**
     * Action 0 closes the screen, and any other value submits the pairing code.
     */
    public PairDeviceClickHandler(PairDeviceActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object a() {
        PairDeviceActivity activity = this.activity;
        switch (action) {
            case 0:
                {
                    int code = PairDeviceActivity.NONE;
                    activity.finish();
                    return a1.h.c;
                }
            default:
                // Blocks repeat submissions. The flag is set before the task starts, and nothing
                // here resets it.
                if (!activity.codeSubmitted) {
                    CodeEntryView codeInput = activity.codeInput;
                    String code = r1.b_2.d0(codeInput.getText()).toString();
                    // The code must be exactly 8 characters after r1.b_2.d0 is applied. The error
                    // text keeps the status view's current colour.
                    if (code.length() != 8) {
                        TextView status = activity.status;
                        status.setText("Enter the 8-character pairing code.");
                    } else {
                        activity.codeSubmitted = true;
                        TextView status = activity.status;
                        status.setTextColor(AppColors.MUTED_TEXT);
                        TextView status2 = activity.status;
                        status2.setText("Pairing…");
                        String deviceName = Build.MODEL;
                        // A null or blank Build.MODEL falls back to "Android device".
                        if (deviceName != null) {
                            if (r1.b_2.b0(deviceName)) {
                                deviceName = null;
                            }
                            if (deviceName == null) {
                                deviceName = "Android device";
                            }
                        } else {
                            deviceName = "Android device";
                        }
                        s1.u_2.f(androidx.lifecycle.P_2.e(activity), null, new PairDeviceTask(activity, code, deviceName, null), 3);
                    }
                }
                return a1.h.c;
        }
    }
}

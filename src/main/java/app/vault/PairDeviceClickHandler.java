/*
 * Handles the pairing screen's two buttons: action 0 closes the screen, and any other code submits
 * the typed pairing code. Submission checks that the trimmed code is exactly eight characters,
 * marks the activity as submitted, shows a progress message, picks a device name and launches
 * pairDevice on the activity's lifecycle scope. The activity's codeSubmitted flag makes later taps
 * do nothing, and this handler never clears it.
 */
package app.vault;

import android.os.Build;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

import au.com.alleza.PairDeviceActivity;

import app.devices.AppColors;
import app.devices.CodeEntryView;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class PairDeviceClickHandler implements Function0 {
    public final int action;
    public final PairDeviceActivity activity;

    public PairDeviceClickHandler(PairDeviceActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        PairDeviceActivity activity = this.activity;
        switch (action) {
            case 0:
                {
                    int code = PairDeviceActivity.NONE;
                    activity.finish();
                    return Unit.INSTANCE;
                }
            default:
                // Once a code has been submitted, the tap is ignored.
                if (!activity.codeSubmitted) {
                    CodeEntryView codeInput = activity.codeInput;
                    String code = StringsKt.trim(codeInput.getText()).toString();
                    // Length is checked after trimming, so " AB12CD34 " is accepted and a
                    // seven-character code is not.
                    if (code.length() != 8) {
                        // Only the text changes on this path; the colour is left as it was.
                        TextView status = activity.expiryNote;
                        status.setText("Enter the 8-character pairing code.");
                    } else {
                        // Set before launching, so a quick second tap cannot start another
                        // pairing.
                        activity.codeSubmitted = true;
                        TextView status = activity.expiryNote;
                        status.setTextColor(AppColors.MUTED_TEXT);
                        TextView status2 = activity.expiryNote;
                        status2.setText("Pairing…");
                        // Build.MODEL is used as the device name; a null or blank value falls back
                        // to the fixed default name.
                        String deviceName = Build.MODEL;
                        if (deviceName != null) {
                            if (StringsKt.isBlank(deviceName)) {
                                deviceName = null;
                            }
                            if (deviceName == null) {
                                deviceName = "Android device";
                            }
                        } else {
                            deviceName = "Android device";
                        }
                        final String name = deviceName;
                        // lifecycleScope cancels pairing if the activity is destroyed.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> PairDeviceKt.pairDevice(activity, code, name, cont));
                    }
                }
                return Unit.INSTANCE;
        }
    }
}

/*
 * Zero-argument action for the device location screen, its behaviour picked by kind. Kind 0 closes
 * the screen, and any other kind asks for the device's location. A request needs both a stored
 * device token and a non-negative deviceId on the activity; otherwise a short toast asks the user
 * to pair first. The request is launched in the activity's lifecycle scope and is cancelled with
 * it.
 */
package app.vault;

import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import au.com.alleza.DeviceLocationActivity;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class LocateDeviceAction implements Function0 {
    public final DeviceLocationActivity activity;
    // 0 closes the screen, anything else requests the device's location
    public final int kind;

    public LocateDeviceAction(DeviceLocationActivity deviceLocationActivity, int i) {
        this.kind = i;
        this.activity = deviceLocationActivity;
    }

    @Override
    public final Object invoke() {
        DeviceLocationActivity deviceLocationActivity = this.activity;
        switch (this.kind) {
            case 0:
                int i = DeviceLocationActivity.DEFAULT_ID;
                deviceLocationActivity.finish();
                return Unit.INSTANCE;
            default:
                int i2 = DeviceLocationActivity.DEFAULT_ID;
                // A new VaultStore is built on each tap, so the token read is whatever is stored
                // at that moment.
                String deviceToken = new VaultStore(deviceLocationActivity, 1).getDeviceToken();
                if (deviceToken != null && deviceLocationActivity.deviceId >= 0) {
                    View view = deviceLocationActivity.requestButton;
                    if (view == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("requestButton");
                        throw null;
                    }
                    // The button is disabled before the launch so further taps cannot start
                    // another request; this action never turns it back on.
                    view.setEnabled(false);
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(deviceLocationActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> RequestLocationKt.requestLocation(deviceLocationActivity, deviceToken, cont));
                } else {
                    Toast.makeText(deviceLocationActivity, "Pair this device first.", 0).show();
                }
                return Unit.INSTANCE;
        }
    }
}

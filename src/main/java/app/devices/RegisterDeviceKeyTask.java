/*
 * Coroutine body that registers this device's public key with the server and records the device id
 * it gets back.
 */
package app.devices;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import vault.util.VaultUtils;
import app.vault.DeviceAuth;

public final class RegisterDeviceKeyTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String token;

    public RegisterDeviceKeyTask(String str, Continuation resumable) {
        super(2, resumable);
        this.token = str;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((RegisterDeviceKeyTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation resumable) {
        return new RegisterDeviceKeyTask(this.token, resumable);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            int deviceId;
            ResultKt.throwOnFailure(obj);
            String str = this.token;
            Intrinsics.checkNotNullParameter(str, "token");
            // getInt throws if device_id is missing or not a number. That exception reaches the
            // caller unchanged through rethrow.
            deviceId = VaultUtils.sendApiRequest("POST", "/v1/devices/register-key", str, new JSONObject().put("public_key", VaultUtils.getDevicePublicKeyBase64())).getInt("device_id");
            // Ids above zero are stored in the shared VaultUtils.deviceInfo, and zero or negative
            // clears it to null. Example: 42 stores a DeviceAuth for 42, while 0 stores null.
            VaultUtils.deviceInfo = deviceId > 0 ? new DeviceAuth(deviceId) : null;
            // The raw id is returned even when it was not stored.
            return new Integer(deviceId);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

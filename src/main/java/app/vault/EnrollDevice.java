/*
 * Coroutine body that enrolls this device with the server using a pairing code and device name,
 * then turns the JSON reply into an EnrolledDevice. invoke builds a fresh copy through create and
 * runs invokeSuspend at once; the body has no suspension points, so it finishes in one pass. A
 * device id above zero also replaces the shared VaultUtils.deviceInfo.
 */
package app.vault;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import vault.util.VaultUtils;

public final class EnrollDevice extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String code;
    public final String deviceName;

    public EnrollDevice(String code, String deviceName, Continuation completion) {
        super(2, completion);
        this.code = code;
        this.deviceName = deviceName;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((EnrollDevice) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new EnrollDevice(code, deviceName, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // Rethrows the failure if this body was resumed with one.
            ResultKt.throwOnFailure(result);
            String code = this.code;
            String deviceName = this.deviceName;
            // The device public key is sent alongside the code, and the request carries no auth
            // token (null third argument).
            JSONObject body = new JSONObject().put("code", code).put("device_name", deviceName).put("public_key", VaultUtils.getDevicePublicKeyBase64());
            String deviceToken = null;
            JSONObject response = VaultUtils.sendApiRequest("POST", "/v1/devices/enroll", null, body);
            // A missing device_id reads as 0, and only a positive id updates deviceInfo, so a
            // reply without one keeps the previous value.
            int deviceId = response.optInt("device_id", 0);
            if (deviceId > 0) {
                VaultUtils.deviceInfo = deviceId > 0 ? new DeviceAuth(deviceId) : null;
            }
            // device_token is optional and becomes null when absent; email and account_exists are
            // required, and getString or getBoolean throw JSONException if either is missing.
            String tokenValue = response.has("device_token") ? response.getString("device_token") : deviceToken;
            String email = response.getString("email");
            boolean accountExists = response.getBoolean("account_exists");
            return new EnrolledDevice(deviceId, tokenValue, email, accountExists);
        } catch (Throwable error) {
            // Checked JSON exceptions pass out unwrapped through sneakyThrow.
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

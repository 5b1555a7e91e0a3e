package app.devices;

import org.json.JSONObject;

import async.TaskScope;
import base.VoidValue;
import continuation.Resumable;
import coroutine.SuspendBlock;
import functions.Func2;
import internal.Checks;
import results.ResultChecks;
import vault.util.VaultUtils;
import app.vault.DeviceAuth;

/**
 * Registers this device's public key with the server and returns the assigned device id.
 */
public final class RegisterDeviceKeyTask extends SuspendBlock implements Func2 {
    public final String token;

    public RegisterDeviceKeyTask(String str, Resumable resumable) {
        super(resumable);
        this.token = str;
    }

    @Override
    public final Object call(Object obj, Object obj2) {
        TaskScope taskScope = (TaskScope) obj;
        return ((RegisterDeviceKeyTask) create((Resumable) obj2, taskScope)).invokeSuspend(VoidValue.INSTANCE);
    }

    @Override
    public final Resumable create(Resumable resumable, Object obj) {
        return new RegisterDeviceKeyTask(this.token, resumable);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            int deviceId;
            ResultChecks.throwOnFailure(obj);
            String str = this.token;
            Checks.checkParameter(str, "token");
            // getInt throws JSONException when device_id is absent, and rethrow passes it out
            // unchanged.
            deviceId = VaultUtils.apiRequest("POST", "/v1/devices/register-key", str, new JSONObject().put("public_key", VaultUtils.devicePublicKey())).getInt("device_id");
            // Only a positive id is kept. Zero or a negative id clears the stored device info, but
            // the raw id is still returned.
            VaultUtils.deviceInfo = deviceId > 0 ? new DeviceAuth(deviceId) : null;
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

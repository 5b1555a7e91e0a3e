package app.devices;

import org.json.JSONObject;

import concurrent.TaskScope;
import coroutine.TaskContinuation;
import function.BinaryFunction;
import lang.VoidResult;
import results.CoroutineUtilsKt;
import task.SuspendTask;
import vault.util.VaultUtils;
import app.vault.DeviceInfo;

public final class EnableDeviceRequest
extends SuspendTask
implements BinaryFunction {
    public final DeviceInfo device;
    public final String token;

    public EnableDeviceRequest(TaskContinuation continuation, String token, DeviceInfo deviceInfo) {
        super(continuation);
        this.device = deviceInfo;
        this.token = token;
    }

    /**
     * Runs the request and always returns the unit result, whatever invokeSuspend produced.
     */
    @Override
    public final Object invoke(Object scope, Object continuation) {
        TaskScope taskScope = (TaskScope) scope;
        EnableDeviceRequest enableDeviceRequest = (EnableDeviceRequest) this.create((TaskContinuation) continuation, taskScope);
        VoidResult result = VoidResult.INSTANCE;
        enableDeviceRequest.invokeSuspend(result);
        return result;
    }

    @Override
    public final TaskContinuation create(TaskContinuation continuation, Object value) {
        return new EnableDeviceRequest(continuation, this.token, this.device);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed earlier result is rethrown before the request is sent.
        CoroutineUtilsKt.throwOnFailure(result);
        DeviceInfo device = this.device;
        String token = this.token;
        int id = device.id;
        // Toggles the device: a disabled device is enabled, any other is disabled
        if (device.disabled) {
            // For id 42 the path is "/v1/devices/42/enable". The other branch differs only in the
            // last segment.
            StringBuilder stringBuilder = new StringBuilder("/v1/devices/");
            stringBuilder.append(id);
            stringBuilder.append("/enable");
            VaultUtils.sendApiRequest("POST", stringBuilder.toString(), token, new JSONObject());
            return VoidResult.INSTANCE;
        }
        StringBuilder stringBuilder = new StringBuilder("/v1/devices/");
        stringBuilder.append(id);
        stringBuilder.append("/disable");
        VaultUtils.sendApiRequest("POST", stringBuilder.toString(), token, new JSONObject());
        return VoidResult.INSTANCE;
    }
}

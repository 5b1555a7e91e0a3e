/*
 * Coroutine body that flips one device between enabled and disabled on the server. It POSTs an
 * empty JSON object with the given token to /v1/devices/{id}/enable or /v1/devices/{id}/disable,
 * and the response is not read.
 */
package app.devices;

import org.json.JSONObject;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import vault.util.VaultUtils;
import app.vault.DeviceInfo;

public final class EnableDeviceRequest
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final DeviceInfo device;
    public final String token;

    public EnableDeviceRequest(Continuation continuation, String token, DeviceInfo deviceInfo) {
        super(2, continuation);
        this.device = deviceInfo;
        this.token = token;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // invoke makes a fresh copy through create, so each launch starts from its own state, then
        // runs the body with Unit as the resumed value.
        EnableDeviceRequest enableDeviceRequest = (EnableDeviceRequest) create(scope, (Continuation) continuation);
        Unit result = Unit.INSTANCE;
        enableDeviceRequest.invokeSuspend(result);
        return result;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new EnableDeviceRequest(continuation, this.token, this.device);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the value passed in carries a failure, before any request is sent.
        ResultKt.throwOnFailure(result);
        DeviceInfo device = this.device;
        String token = this.token;
        int id = device.id;
        // Toggles the device: a disabled device is enabled, any other is disabled
        if (device.disabled) {
            // For example, a disabled device with id 7 yields "/v1/devices/7/enable".
            StringBuilder stringBuilder = new StringBuilder("/v1/devices/");
            stringBuilder.append(id);
            stringBuilder.append("/enable");
            VaultUtils.sendApiRequest("POST", stringBuilder.toString(), token, new JSONObject());
            return Unit.INSTANCE;
        }
        StringBuilder stringBuilder = new StringBuilder("/v1/devices/");
        stringBuilder.append(id);
        stringBuilder.append("/disable");
        VaultUtils.sendApiRequest("POST", stringBuilder.toString(), token, new JSONObject());
        return Unit.INSTANCE;
    }
}

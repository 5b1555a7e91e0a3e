/*
 * Coroutine body that posts an empty JSON object to the device's locate endpoint, using the token
 * it was created with. The device id is read from the activity when the body runs, not when the
 * coroutine is created; for deviceId 12 the path is /v1/devices/12/locate.
 */
package app.vault;

import au.com.alleza.DeviceLocationActivity;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import vault.util.VaultUtils;

public final class LocateDeviceCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DeviceLocationActivity activity;
    public final String token;

    public LocateDeviceCoroutine(DeviceLocationActivity deviceLocationActivity, Continuation continuation, String str) {
        super(2, continuation);
        this.token = str;
        this.activity = deviceLocationActivity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // invoke discards invokeSuspend's return value and always reports Unit; an exception from
        // the request propagates to the caller.
        LocateDeviceCoroutine coroutine = (LocateDeviceCoroutine) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new LocateDeviceCoroutine(this.activity, continuation, this.token);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        VaultUtils.sendApiRequest("POST", "/v1/devices/" + this.activity.deviceId + "/locate", this.token, new JSONObject());
        return Unit.INSTANCE;
    }
}

package app.vault;

import au.com.alleza.DeviceLocationActivity;

import org.json.JSONObject;

import vault.util.VaultUtils;

/**
 * Posts an empty JSON body to the locate endpoint for the activity's device. The token is passed
 * as the request's credential.
 */
public final class LocateDeviceCoroutine extends e1.h implements k1.p_2 {
    public final DeviceLocationActivity activity;
    public final String token;

    public LocateDeviceCoroutine(DeviceLocationActivity deviceLocationActivity, c1.d_2 continuation, String str) {
        super(continuation);
        this.token = str;
        this.activity = deviceLocationActivity;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        s1.r_2 coroutineScope = (s1.r_2) obj;
        LocateDeviceCoroutine coroutine = (LocateDeviceCoroutine) h((c1.d_2) obj2, coroutineScope);
        a1.h unit = a1.h.c;
        coroutine.i(unit);
        return unit;
    }

    @Override
    public final c1.d_2 h(c1.d_2 continuation, Object obj) {
        return new LocateDeviceCoroutine(this.activity, continuation, this.token);
    }

    @Override
    public final Object i(Object obj) {
        X0.l_2.b0(obj);
        // deviceId is read when the body runs, not when the coroutine is created. For example,
        // deviceId 7 gives "/v1/devices/7/locate".
        VaultUtils.sendApiRequest("POST", "/v1/devices/" + this.activity.deviceId + "/locate", this.token, new JSONObject());
        return a1.h.c;
    }
}

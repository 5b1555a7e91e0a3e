/*
 * Posts an empty JSON body to the delete path of one device, built from its id, using the given
 * token, and discards the response.
 */
package app.devices;

import org.json.JSONObject;

import kotlin.Unit;
import app.vault.DeviceInfo;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;

import vault.util.VaultUtils;

public final class DeleteDeviceCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String token;
   public final DeviceInfo device;

   @Override
   public final Object invoke(Object p1, Object p2) {
      // Each call runs a fresh copy made by create, so the token and device carry over to it.
      return ((DeleteDeviceCoroutine) create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      // For a device with id 42 the path is /v1/devices/42/delete; the result is Unit whatever the
      // server returns.
      VaultUtils.sendApiRequest("POST", "/v1/devices/" + this.device.id + "/delete", this.token, new JSONObject());
      return Unit.INSTANCE;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new DeleteDeviceCoroutine(completion, this.token, this.device);
   }

   public DeleteDeviceCoroutine(Continuation completion, String token, DeviceInfo device) {
      super(2, completion);
      this.token = token;
      this.device = device;
   }
}

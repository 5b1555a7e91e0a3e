package app.devices;

import org.json.JSONObject;

import app.util.Unit;
import app.vault.DeviceInfo;

import coroutine.context.Continuation;
import coroutine.lambda.SuspendLambda;
import coroutines.CoroutineScope;
import functions.BinaryFunction;
import shared.CoroutineUtilsKt;

import vault.util.VaultUtils;

/**
 * Posts an empty body to the device's delete path and ignores the response. The device id is put
 * into the path as it is.
 */
public final class DeleteDeviceCoroutine extends SuspendLambda implements BinaryFunction {
   public final String token;
   public final DeviceInfo device;

   @Override
   public final Object invoke(Object p1, Object p2) {
      return ((DeleteDeviceCoroutine)this.create((Continuation) p2, (CoroutineScope)p1)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Rethrows a failed resume before the request is sent.
      CoroutineUtilsKt.throwOnFailure(result);
      VaultUtils.sendApiRequest("POST", "/v1/devices/" + this.device.id + "/delete", this.token, new JSONObject());
      return Unit.INSTANCE;
   }

   @Override
   public final Continuation create(Continuation completion, Object value) {
      return new DeleteDeviceCoroutine(completion, this.token, this.device);
   }

   public DeleteDeviceCoroutine(Continuation completion, String token, DeviceInfo device) {
      super(completion);
      this.token = token;
      this.device = device;
   }
}

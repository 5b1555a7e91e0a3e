/*
 * Posts the new name for one device, as {"name": newName}, to that device's rename path with the
 * given token, and ends with Unit.
 */
package app.devices;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import app.vault.DeviceInfo;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;

import vault.util.VaultUtils;

public final class RenameDeviceCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String newName;
   public final DeviceInfo device;
   public final String token;

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((RenameDeviceCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      try {
         ResultKt.throwOnFailure(result);
         // JSONObject.put declares the checked JSONException, which invokeSuspend cannot declare,
         // so the exception is caught below.
         VaultUtils.sendApiRequest("POST", "/v1/devices/" + this.device.id + "/rename", this.token, new JSONObject().put("name", this.newName));
         return Unit.INSTANCE;
      } catch (JSONException e) {
         // sneakyThrow never returns; the throw keyword only tells the compiler this path ends.
         throw sneakyThrow(e);
      }
   }

   // Rethrows a checked exception unchanged, without wrapping it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable error) throws T {
      throw (T) error;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      // The value argument is unused; the copy keeps the token, device and name and takes the new
      // completion.
      return new RenameDeviceCoroutine(token, device, newName, completion);
   }

    public RenameDeviceCoroutine(String token, DeviceInfo device, String newName, Continuation completion) {
        // Arity 2 matches the two arguments of Function2.
        super(2, completion);
        this.token = token;
        this.device = device;
        this.newName = newName;
    }
}

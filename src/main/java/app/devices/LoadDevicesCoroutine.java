/*
 * Fetches the device list for the given token and returns whatever fetchDeviceList returns as the
 * coroutine's result.
 */
package app.devices;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;

import vault.util.VaultUtils;

public final class LoadDevicesCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String token;

   @Override
   public final Object invoke(Object scope, Object completion) {
      // Builds a fresh instance through create, carrying the token over, then runs its body once.
      return ((LoadDevicesCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Rethrows any failure passed in as the resume value before the fetch starts.
      ResultKt.throwOnFailure(result);
      result = VaultUtils.fetchDeviceList(token);
      return result;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new LoadDevicesCoroutine(token, completion);
   }

   public LoadDevicesCoroutine(String token, Continuation completion) {
      super(2, completion);
      this.token = token;
   }
}

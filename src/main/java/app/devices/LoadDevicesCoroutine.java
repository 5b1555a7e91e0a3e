package app.devices;

import app.util.Unit;

import coroutine.context.Continuation;
import coroutine.lambda.SuspendLambda;
import coroutines.CoroutineScope;
import functions.BinaryFunction;
import shared.CoroutineUtilsKt;

import vault.util.VaultUtils;

/**
 * Fetches the device list for the token and returns it unchanged as the coroutine's result.
 */
public final class LoadDevicesCoroutine extends SuspendLambda implements BinaryFunction {
   public final String token;

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((LoadDevicesCoroutine)this.create((Continuation) completion, (CoroutineScope)scope)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Rethrows if resumed with a failure, before any network call is made.
      CoroutineUtilsKt.throwOnFailure(result);
      result = VaultUtils.fetchDeviceList(token);
      return result;
   }

   @Override
   public final Continuation create(Continuation completion, Object value) {
      return new LoadDevicesCoroutine(token, completion);
   }

   public LoadDevicesCoroutine(String token, Continuation completion) {
      super(completion);
      this.token = token;
   }
}

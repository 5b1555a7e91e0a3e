package app.devices;

import org.json.JSONObject;

import app.util.Unit;

import coroutine.context.Continuation;
import coroutine.lambda.SuspendLambda;
import coroutines.CoroutineScope;
import functions.BinaryFunction;
import shared.CoroutineUtilsKt;

import vault.util.VaultUtils;

/**
 * Posts an empty JSON body with the device token and returns the count the server reports.
 */
public final class DeactivateOthersCoroutine extends SuspendLambda implements BinaryFunction {
   public final String token;

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((DeactivateOthersCoroutine)this.create((Continuation) completion, (CoroutineScope)scope)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineUtilsKt.throwOnFailure(result);
      int deactivated = VaultUtils.sendApiRequest("POST", "/v1/devices/deactivate-others", token, new JSONObject())
              .optInt("deactivated", 0);
      return deactivated;
   }

   @Override
   public final Continuation create(Continuation completion, Object value) {
      return new DeactivateOthersCoroutine(token, completion);
   }

   public DeactivateOthersCoroutine(String token, Continuation completion) {
      super(completion);
      this.token = token;
   }
}

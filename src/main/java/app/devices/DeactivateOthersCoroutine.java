/*
 * Posts an empty JSON body to the deactivate-others devices endpoint with the given token, and
 * returns the server's "deactivated" count as the coroutine result.
 */
package app.devices;

import org.json.JSONObject;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;

import vault.util.VaultUtils;

public final class DeactivateOthersCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String token;

   @Override
   public final Object invoke(Object scope, Object completion) {
      // Each invocation builds a fresh instance through create and runs it straight away with Unit
      // as its input.
      return ((DeactivateOthersCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      // optInt gives 0 when the response has no "deactivated" field or that field is not a number.
      int deactivated = VaultUtils.sendApiRequest("POST", "/v1/devices/deactivate-others", token, new JSONObject())
              .optInt("deactivated", 0);
      return deactivated;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new DeactivateOthersCoroutine(token, completion);
   }

   public DeactivateOthersCoroutine(String token, Continuation completion) {
      super(2, completion);
      this.token = token;
   }
}

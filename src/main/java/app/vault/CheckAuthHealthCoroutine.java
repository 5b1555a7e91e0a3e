/*
 * Coroutine body that calls ServiceStatusActivity.checkEndpoint on a fixed health-check URL for
 * the activity it holds. invoke builds a fresh instance through create, bound to the same activity
 * and to the caller's continuation, and starts it with Unit, so each run gets its own object.
 */
package app.vault;

import au.com.alleza.ServiceStatusActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class CheckAuthHealthCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ServiceStatusActivity activity;

    public CheckAuthHealthCoroutine(ServiceStatusActivity serviceStatusActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = serviceStatusActivity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((CheckAuthHealthCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new CheckAuthHealthCoroutine(this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume result is rethrown before the probe runs, and whatever checkEndpoint
        // returns becomes this coroutine's result.
        ResultKt.throwOnFailure(result);
        return ServiceStatusActivity.checkEndpoint(this.activity, "https://login.vaultly.example/healthz");
    }
}

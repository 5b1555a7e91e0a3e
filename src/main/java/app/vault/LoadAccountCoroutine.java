/*
 * Coroutine body that returns the result of VaultUtils.fetchDeviceList for the email it was built
 * with. invoke creates a fresh instance carrying the same email and the caller's continuation and
 * runs it with Unit. throwOnFailure rethrows a failed resume result before the fetch.
 */
package app.vault;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import vault.util.VaultUtils;

public final class LoadAccountCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String email;

    public LoadAccountCoroutine(String str, Continuation continuation) {
        super(2, continuation);
        this.email = str;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LoadAccountCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new LoadAccountCoroutine(this.email, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return VaultUtils.fetchDeviceList(this.email);
    }
}

/*
 * Coroutine body that fetches account info for the given token and returns whatever
 * VaultUtils.fetchAccountInfo yields.
 */
package app.devices;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import vault.util.VaultUtils;

public final class TokenTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String token;

    public TokenTask(String str, Continuation resumable) {
        super(2, resumable);
        this.token = str;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // As in the other tasks here, create copies the token into a new instance tied to the
        // continuation before the body runs.
        return ((TokenTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation resumable) {
        return new TokenTask(this.token, resumable);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // The token is passed through unchanged, whatever its value.
        return VaultUtils.fetchAccountInfo(this.token);
    }
}

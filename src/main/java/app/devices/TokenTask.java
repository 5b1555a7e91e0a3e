package app.devices;

import async.TaskScope;
import base.VoidValue;
import continuation.Resumable;
import coroutine.SuspendBlock;
import functions.Func2;
import results.ResultChecks;
import vault.util.VaultUtils;

/**
 * Background step that fetches with the given token. Each call makes a fresh copy bound to the new
 * continuation and runs it at once. A failed prior result is rethrown first.
 */
public final class TokenTask extends SuspendBlock implements Func2 {
    public final String token;

    public TokenTask(String str, Resumable resumable) {
        super(resumable);
        this.token = str;
    }

    @Override
    public final Object call(Object obj, Object obj2) {
        TaskScope taskScope = (TaskScope) obj;
        return ((TokenTask) create((Resumable) obj2, taskScope)).invokeSuspend(VoidValue.INSTANCE);
    }

    @Override
    public final Resumable create(Resumable resumable, Object obj) {
        return new TokenTask(this.token, resumable);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultChecks.throwOnFailure(obj);
        return VaultUtils.fetch(this.token);
    }
}

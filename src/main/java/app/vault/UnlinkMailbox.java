/*
 * Coroutine body that asks the server to remove the mailbox link for the device token; it sends an
 * empty JSON body and ignores the reply. invoke creates a fresh copy, runs it and returns Unit.
 * Nothing is caught here, so errors from sendApiRequest reach the caller as thrown.
 */
package app.vault;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import vault.util.VaultUtils;

public final class UnlinkMailbox extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String token;

    public UnlinkMailbox(String token, Continuation completion) {
        super(2, completion);
        this.token = token;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        UnlinkMailbox unlinkMailbox = (UnlinkMailbox) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        unlinkMailbox.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new UnlinkMailbox(token, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        VaultUtils.sendApiRequest("POST", "/v1/mail/unlink", token, new JSONObject());
        return Unit.INSTANCE;
    }
}

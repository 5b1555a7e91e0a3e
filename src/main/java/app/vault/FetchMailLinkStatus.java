/*
 * Coroutine body that asks the server, using the device token, whether a mailbox is linked, and
 * wraps the answer in a MailLinkStatus. invoke creates a fresh copy and runs it directly.
 */
package app.vault;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import vault.util.VaultUtils;

public final class FetchMailLinkStatus extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String token;

    public FetchMailLinkStatus(String token, Continuation completion) {
        super(2, completion);
        this.token = token;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((FetchMailLinkStatus) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new FetchMailLinkStatus(token, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Nothing is caught here, so any exception from sendApiRequest reaches the caller as
        // thrown.
        JSONObject response = VaultUtils.sendApiRequest("GET", "/v1/mail/link", token, null);
        boolean linked = response.optBoolean("linked", false);
        // optString yields an empty string when mailbox is absent, so MailLinkStatus gets a
        // non-null value its hashCode can use; linked defaults to false.
        String mailbox = response.optString("mailbox");
        return new MailLinkStatus(linked, mailbox);
    }
}

/*
 * Coroutine body that links a mailbox to the account by posting its address and password with the
 * device token, and returns the mailbox name the server reports. invoke makes a fresh copy through
 * create and runs it straight through. Any failure, including a checked JSONException from
 * building the body, escapes through sneakyThrow.
 */
package app.vault;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import vault.util.VaultUtils;

public final class LinkMailbox extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String token;
    public final String mailbox;
    public final String password;

    public LinkMailbox(String token, String mailbox, String password, Continuation completion) {
        super(2, completion);
        this.token = token;
        this.mailbox = mailbox;
        this.password = password;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LinkMailbox) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The copy keeps the same token, mailbox and password and only binds the new completion.
        String mailbox = this.mailbox;
        String password = this.password;
        return new LinkMailbox(token, mailbox, password, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            String token = this.token;
            String mailbox = this.mailbox;
            String password = this.password;
            // The result is the server's mailbox field, not the input value; optString gives an
            // empty string if that field is missing.
            String linkedMailbox = VaultUtils.sendApiRequest("POST", "/v1/mail/link", token, new JSONObject().put("mailbox", mailbox).put("password", password)).optString("mailbox");
            return linkedMailbox;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

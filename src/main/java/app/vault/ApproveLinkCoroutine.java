/*
 * Runs one coroutine step that posts a link code, with the device token, to the link-approval
 * endpoint and returns the name field of the JSON reply. invoke first builds a fresh instance
 * through create, carrying over the token and code, then runs invokeSuspend on it. Failures,
 * including checked JSON exceptions, reach the launching scope unwrapped.
 */
package app.vault;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import vault.util.VaultUtils;

public final class ApproveLinkCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String token;

    public final String code;

    public ApproveLinkCoroutine(String str, String str2, Continuation continuation) {
        super(2, continuation);
        this.token = str;
        this.code = str2;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ApproveLinkCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ApproveLinkCoroutine(this.token, this.code, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // A failure carried in the resumed result is rethrown before any request is sent.
            ResultKt.throwOnFailure(result);
            // optString gives an empty string rather than null when the reply has no name field.
            String optString = VaultUtils.sendApiRequest("POST", "/v1/link/approve", this.token, new JSONObject().put("code", this.code)).optString("name");
            return optString;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Coroutine body that asks the server for a new device link code. It POSTs an empty JSON object
 * with the caller's token to /v1/devices/link-code and returns a Pair of the code string and its
 * lifetime.
 */
package app.devices;

import org.json.JSONObject;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import vault.util.VaultUtils;

public final class LinkCodeRequest
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final String token;

    public LinkCodeRequest(String token, Continuation continuation) {
        super(2, continuation);
        this.token = token;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((LinkCodeRequest) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new LinkCodeRequest(this.token, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            JSONObject response = VaultUtils.sendApiRequest("POST", "/v1/devices/link-code", this.token, new JSONObject());
            // getString throws JSONException when code is missing, and the exception propagates
            // out of the coroutine through sneakyThrow.
            String code = response.getString("code");
            // optInt falls back to 1800 when expires_in is absent or not numeric.
            Integer expiresIn = response.optInt("expires_in", 1800);
            return new Pair(code, expiresIn);
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is rethrown unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}

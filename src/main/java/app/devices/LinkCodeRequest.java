package app.devices;

import org.json.JSONObject;

import concurrent.TaskScope;
import coroutine.TaskContinuation;
import function.BinaryFunction;
import lang.ValuePair;
import lang.VoidResult;
import results.CoroutineUtilsKt;
import task.SuspendTask;
import vault.util.VaultUtils;

public final class LinkCodeRequest
extends SuspendTask
implements BinaryFunction {
    public final String token;

    public LinkCodeRequest(String token, TaskContinuation continuation) {
        super(continuation);
        this.token = token;
    }

    /**
     * Each run builds a fresh copy that carries the same token.
     */
    @Override
    public final Object invoke(Object scope, Object continuation) {
        TaskScope taskScope = (TaskScope) scope;
        return ((LinkCodeRequest) this.create((TaskContinuation) continuation, taskScope)).invokeSuspend(VoidResult.INSTANCE);
    }

    @Override
    public final TaskContinuation create(TaskContinuation continuation, Object value) {
        return new LinkCodeRequest(this.token, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // A failed earlier result is rethrown before any network call is made.
            CoroutineUtilsKt.throwOnFailure(result);
            JSONObject response = VaultUtils.sendApiRequest("POST", "/v1/devices/link-code", this.token, new JSONObject());
            String code = response.getString("code");
            // When expires_in is missing or not numeric, 1800 is used instead.
            Integer expiresIn = response.optInt("expires_in", 1800);
            return new ValuePair(code, expiresIn);
        }
        catch (Throwable thrown) {
            // Checked exceptions from the request or from JSON parsing pass through unchanged
            // instead of being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

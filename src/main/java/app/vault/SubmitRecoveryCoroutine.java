/*
 * Coroutine body that uploads recovery material. The auth token, the recovery proof and the
 * wrapped key's two halves are each Base64-encoded through VaultCrypto into one JSON object, then
 * posted to /v1/account/recovery with the token given at construction. invoke discards
 * invokeSuspend's return and reports Unit. Any failure, including a checked JSONException from
 * put, reaches the caller unchanged.
 */
package app.vault;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import vault.util.VaultUtils;

public final class SubmitRecoveryCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final byte[] authToken;
    public final byte[] recoveryProof;
    public final CipherResult wrappedKey;
    public final String token;

    public SubmitRecoveryCoroutine(String str, byte[] bArr, byte[] bArr2, CipherResult cipherResult, Continuation continuation) {
        super(2, continuation);
        this.token = str;
        this.authToken = bArr;
        this.recoveryProof = bArr2;
        this.wrappedKey = cipherResult;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        SubmitRecoveryCoroutine coroutine = (SubmitRecoveryCoroutine) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SubmitRecoveryCoroutine(this.token, this.authToken, this.recoveryProof, this.wrappedKey, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            CipherResult cipherResult = this.wrappedKey;
            byte[] bArr = cipherResult.ciphertext;
            byte[] bArr2 = cipherResult.nonce;
            // recovery_wrapped_vk takes wrappedKey's ciphertext and recovery_wrapped_vk_nonce
            // takes its nonce.
            VaultUtils.sendApiRequest("POST", "/v1/account/recovery", this.token, new JSONObject().put("auth_token", VaultCrypto.encodeBase64(this.authToken)).put("recovery_proof", VaultCrypto.encodeBase64(this.recoveryProof)).put("recovery_wrapped_vk", VaultCrypto.encodeBase64(bArr)).put("recovery_wrapped_vk_nonce", VaultCrypto.encodeBase64(bArr2)));
            return Unit.INSTANCE;
        } catch (Throwable th) {
            // sneakyThrow always throws the original exception itself; this outer throw is never
            // reached and only lets the compiler see that the path ends.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes this cast unchecked, so the original object is thrown as it is, with
        // its type and stack trace intact.
        throw (T) thrown;
    }
}

/*
 * Sends a recovery proof to the account recovery endpoint and turns the reply into a
 * RecoveryMaterial. That object holds the wrapped vault key and its nonce, both base64-decoded,
 * plus the recovery ticket string. The proof bytes are base64-encoded into the request body.
 * invoke creates a fresh instance carrying the token and proof, then runs its single suspend step.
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

public final class RecoverAccountCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String token;

    public final byte[] recoveryProof;

    public RecoverAccountCoroutine(String str, byte[] bArr, Continuation continuation) {
        super(2, continuation);
        this.token = str;
        this.recoveryProof = bArr;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((RecoverAccountCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new RecoverAccountCoroutine(this.token, this.recoveryProof, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            JSONObject response = VaultUtils.sendApiRequest("POST", "/v1/account/recover", this.token, new JSONObject().put("recovery_proof", VaultCrypto.encodeBase64(this.recoveryProof)));
            // getString throws JSONException when a field is missing, and rethrow passes it on
            // unchecked. A partial reply therefore fails the coroutine instead of producing
            // incomplete material.
            String string = response.getString("wrapped_vk");
            byte[] wrappedVk = VaultCrypto.decodeBase64(string);
            String string2 = response.getString("wrapped_vk_nonce");
            byte[] wrappedVkNonce = VaultCrypto.decodeBase64(string2);
            // The ticket stays as text, matching the recovery_ticket string field that the rewrap
            // request sends.
            String string3 = response.getString("recovery_ticket");
            RecoveryMaterial recoveryMaterial = new RecoveryMaterial(wrappedVk, wrappedVkNonce, string3);
            return recoveryMaterial;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

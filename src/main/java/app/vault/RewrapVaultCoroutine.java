/*
 * Posts one account rewrap request. The request carries a recovery ticket, a new recovery proof, a
 * new recovery-wrapped vault key with its nonce, the KDF salt and parameters, an auth token, and
 * the current wrapped vault key with its nonce; every byte field is base64-encoded. invoke makes a
 * fresh instance with the seven captured values through create, runs the single step and returns
 * Unit. The reply body is not read, so success simply means the request did not throw.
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

public final class RewrapVaultCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String token;

    public final String recoveryTicket;

    public final KdfConfig config;

    /**
     * Its ciphertext and nonce are sent as new_recovery_wrapped_vk and
     * new_recovery_wrapped_vk_nonce.
     */
    public final CipherResult newWrappedKey;

    /**
     * Its ciphertext and nonce are sent as wrapped_vk and wrapped_vk_nonce.
     */
    public final CipherResult currentWrappedKey;

    public final byte[] newRecoveryProof;

    public final byte[] authToken;

    /**
     * The parameters are assigned in a different order from the field declarations. create passes
     * them back in this constructor's order, so any reordering must be made in both places.
     */
    public RewrapVaultCoroutine(String str, String str2, byte[] bArr, CipherResult cipherResult, KdfConfig kdfConfig, byte[] bArr2, CipherResult cipherResult2, Continuation continuation) {
        super(2, continuation);
        this.token = str;
        this.recoveryTicket = str2;
        this.newRecoveryProof = bArr;
        this.newWrappedKey = cipherResult;
        this.config = kdfConfig;
        this.authToken = bArr2;
        this.currentWrappedKey = cipherResult2;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        RewrapVaultCoroutine coroutine = (RewrapVaultCoroutine) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new RewrapVaultCoroutine(this.token, this.recoveryTicket, this.newRecoveryProof, this.newWrappedKey, this.config, this.authToken, this.currentWrappedKey, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            byte[] newWrappedVk = this.newWrappedKey.ciphertext;
            byte[] newWrappedVkNonce = this.newWrappedKey.nonce;
            byte[] currentWrappedVk = this.currentWrappedKey.ciphertext;
            byte[] currentWrappedVkNonce = this.currentWrappedKey.nonce;
            String string = this.token;
            // kdf_params is nested as its own JSON object, parsed from config.toJson(), so toJson
            // must return a JSON object string.
            VaultUtils.sendApiRequest("POST", "/v1/account/rewrap", string, new JSONObject().put("recovery_ticket", this.recoveryTicket).put("new_recovery_proof", VaultCrypto.encodeBase64(this.newRecoveryProof)).put("new_recovery_wrapped_vk", VaultCrypto.encodeBase64(newWrappedVk)).put("new_recovery_wrapped_vk_nonce", VaultCrypto.encodeBase64(newWrappedVkNonce)).put("kdf_salt", VaultCrypto.encodeBase64(this.config.salt)).put("kdf_params", new JSONObject(this.config.toJson())).put("auth_token", VaultCrypto.encodeBase64(this.authToken)).put("wrapped_vk", VaultCrypto.encodeBase64(currentWrappedVk)).put("wrapped_vk_nonce", VaultCrypto.encodeBase64(currentWrappedVkNonce)));
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

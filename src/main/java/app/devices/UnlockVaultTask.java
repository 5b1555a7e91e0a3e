/*
 * Unlocks the vault with a passphrase. An Argon2 key is derived from the passphrase and KDF
 * settings, and an auth key derived from it is sent Base64-encoded to the account unlock endpoint.
 * The wrapped vault key in the reply is decrypted with AES-GCM under the Argon2 key. invokeSuspend
 * returns a Pair of the Argon2 key and the vault key, or throws on any failure.
 */
package app.devices;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import app.vault.KdfConfig;
import app.vault.VaultCrypto;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import vault.util.VaultUtils;

public final class UnlockVaultTask extends SuspendLambda implements Function2<Object, Object, Object> {

    public final String passphrase;

    public final KdfConfig kdfConfig;

    public final String token;

    public UnlockVaultTask(String passphrase, KdfConfig kdfConfig, String token, Continuation continuation) {
        super(2, continuation);
        this.passphrase = passphrase;
        this.kdfConfig = kdfConfig;
        this.token = token;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((UnlockVaultTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new UnlockVaultTask(passphrase, kdfConfig, token, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            byte[] deriveArgon2Key = VaultCrypto.deriveArgon2Key(this.passphrase, this.kdfConfig);
            byte[] deriveAuthKey = VaultCrypto.deriveAuthKey(deriveArgon2Key);
            // The request body carries only the derived auth key; the passphrase and the Argon2
            // key are not part of it.
            JSONObject sendApiRequest = VaultUtils.sendApiRequest("POST", "/v1/account/unlock", this.token, new JSONObject().put("auth_token", VaultCrypto.encodeBase64(deriveAuthKey)));
            String string = sendApiRequest.getString("wrapped_vk");
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            byte[] decodeBase64 = VaultCrypto.decodeBase64(string);
            String string2 = sendApiRequest.getString("wrapped_vk_nonce");
            Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
            // The fixed label is UTF-8 encoded and passed to decryptAesGcm together with the key,
            // ciphertext and nonce.
            byte[] bytes = "webauth-vault-vk-v1".getBytes(StandardCharsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            // With a wrong passphrase, either the server call or the AES-GCM decryption throws; a
            // reply missing wrapped_vk or wrapped_vk_nonce throws JSONException.
            return new Pair(deriveArgon2Key, VaultCrypto.decryptAesGcm(deriveArgon2Key, decodeBase64, VaultCrypto.decodeBase64(string2), bytes));
        } catch (Throwable thrown) {
            // Checked exceptions from the request, JSON parsing or decryption propagate unchanged
            // to whoever runs the task.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

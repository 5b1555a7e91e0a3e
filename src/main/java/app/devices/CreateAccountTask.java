/*
 * Coroutine body that creates a new vault account. It stretches the passphrase with Argon2, makes
 * a fresh 32-byte vault key, derives an auth key and wraps the vault key under the stretched key
 * with AES-GCM. It then posts these to /v1/account and returns the stretched key, vault key and
 * KDF config as a Triple.
 */
package app.devices;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.text.Charsets;
import vault.util.VaultUtils;
import app.vault.CipherResult;
import app.vault.KdfConfig;
import app.vault.VaultCrypto;
import app.vault.VaultSession;

public final class CreateAccountTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String passphrase;
    public final KdfConfig kdfConfig;
    /**
     * Session generation when the task was launched. The request is sent only while it still
     * matches.
     */
    public final long sessionId;
    public final String token;

    public CreateAccountTask(String str, KdfConfig kdfConfig, long j, String str2, Continuation resumable) {
        super(2, resumable);
        this.passphrase = str;
        this.kdfConfig = kdfConfig;
        this.sessionId = j;
        this.token = str2;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // create copies the captured values into a fresh instance bound to the new continuation.
        // The body then runs with Unit as its resume value.
        return ((CreateAccountTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation resumable) {
        long j = this.sessionId;
        String str = this.token;
        return new CreateAccountTask(this.passphrase, this.kdfConfig, j, str, resumable);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            ResultKt.throwOnFailure(obj);
            String str = this.passphrase;
            KdfConfig kdfConfig2 = this.kdfConfig;
            byte[] derivedKey = VaultCrypto.deriveArgon2Key(str, kdfConfig2);
            byte[] vaultKey = VaultCrypto.randomBytes(32);
            byte[] authToken = VaultCrypto.deriveAuthKey(derivedKey);
            // Fixed UTF-8 label handed to encryptAesGcm as its third argument, alongside the key
            // and plaintext.
            byte[] bytes = "webauth-vault-vk-v1".getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            CipherResult wrappedKey = VaultCrypto.encryptAesGcm(derivedKey, vaultKey, bytes);
            long j = this.sessionId;
            // Checked after the slow key derivation and before the network call. If the vault
            // session ended meanwhile, the task fails and nothing is sent.
            if (VaultSession.generation != j) {
                throw new IllegalStateException("Vault session ended.");
            }
            String str2 = this.token;
            byte[] salt = kdfConfig2.salt;
            // The body carries the salt, KDF params, auth key, wrapped key and its nonce, with
            // each binary field Base64-encoded. The passphrase and the raw vault key are not
            // included.
            JSONObject body = new JSONObject().put("kdf_salt", VaultCrypto.encodeBase64(salt)).put("kdf_params", new JSONObject(kdfConfig2.toJson())).put("auth_token", VaultCrypto.encodeBase64(authToken)).put("wrapped_vk", VaultCrypto.encodeBase64(wrappedKey.ciphertext)).put("wrapped_vk_nonce", VaultCrypto.encodeBase64(wrappedKey.nonce));
            VaultUtils.sendApiRequest("POST", "/v1/account", str2, body);
            return new Triple(derivedKey, vaultKey, this.kdfConfig);
        } catch (Throwable throwable) {
            // The original Throwable is thrown unchanged, so checked exceptions from crypto or
            // networking reach the coroutine without wrapping.
            throw rethrow(throwable);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

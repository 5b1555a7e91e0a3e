package app.devices;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import async.TaskScope;
import base.ValueTriple;
import base.VoidValue;
import continuation.Resumable;
import coroutine.SuspendBlock;
import functions.Func2;
import internal.Checks;
import results.ResultChecks;
import text.CharsetHolder;
import vault.util.VaultUtils;
import app.vault.CipherResult;
import vault.KdfConfig;
import vault.VaultCrypto;
import vault.VaultSession;

/**
 * Background step that creates the account. It derives the passphrase key, wraps a fresh vault
 * key, posts it, and returns (derived key, vault key, KDF config).
 */
public final class CreateAccountTask extends SuspendBlock implements Func2 {
    public final String passphrase;
    public final KdfConfig kdfConfig;
    public final long sessionId;
    public final String token;

    public CreateAccountTask(String str, KdfConfig kdfConfig, long j, String str2, Resumable resumable) {
        super(resumable);
        this.passphrase = str;
        this.kdfConfig = kdfConfig;
        this.sessionId = j;
        this.token = str2;
    }

    @Override
    public final Object call(Object obj, Object obj2) {
        TaskScope taskScope = (TaskScope) obj;
        // Builds a fresh copy bound to the continuation and runs it immediately.
        return ((CreateAccountTask) create((Resumable) obj2, taskScope)).invokeSuspend(VoidValue.INSTANCE);
    }

    @Override
    public final Resumable create(Resumable resumable, Object obj) {
        long j = this.sessionId;
        String str = this.token;
        return new CreateAccountTask(this.passphrase, this.kdfConfig, j, str, resumable);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            ResultChecks.throwOnFailure(obj);
            SecureRandom secureRandom = VaultCrypto.RANDOM;
            String str = this.passphrase;
            KdfConfig kdfConfig2 = this.kdfConfig;
            byte[] derivedKey = VaultCrypto.deriveKey(str, kdfConfig2);
            // The vault key is 32 random bytes, independent of the passphrase. Only its wrapped
            // form goes into the request.
            byte[] vaultKey = VaultCrypto.randomBytes(32);
            byte[] authToken = VaultCrypto.authToken(derivedKey);
            // Fixed label passed to wrap along with the keys. Whatever unwraps wrapped_vk must
            // supply the same bytes.
            byte[] bytes = "northvale-vault-vk-v1".getBytes(CharsetHolder.DEFAULT);
            Checks.checkValue(bytes, "getBytes(...)");
            CipherResult wrappedKey = VaultCrypto.wrap(derivedKey, vaultKey, bytes);
            AtomicLong atomicLong = VaultSession.sequence;
            long j = this.sessionId;
            // Checked after the slow derivation and before the request, so a session that ended in
            // the meantime never creates an account.
            if (VaultSession.currentId != j) {
                throw new IllegalStateException("Vault session ended.");
            }
            String str2 = this.token;
            byte[] salt = kdfConfig2.salt;
            JSONObject body = new JSONObject().put("kdf_salt", VaultCrypto.encodeBase64(salt)).put("kdf_params", new JSONObject(kdfConfig2.paramsJson())).put("auth_token", VaultCrypto.encodeBase64(authToken)).put("wrapped_vk", VaultCrypto.encodeBase64(wrappedKey.ciphertext)).put("wrapped_vk_nonce", VaultCrypto.encodeBase64(wrappedKey.nonce));
            VaultUtils.apiRequest("POST", "/v1/account", str2, body);
            return new ValueTriple(derivedKey, vaultKey, this.kdfConfig);
        } catch (Throwable throwable) {
            // Checked exceptions such as JSONException pass through unchanged via rethrow.
            throw rethrow(throwable);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

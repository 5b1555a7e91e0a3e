package app.devices;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import app.vault.KdfConfig;
import app.vault.VaultCrypto;

/**
 * Derives a key from the passphrase, proves it to the server, and unwraps the vault key that comes
 * back.
 */
public final class UnlockVaultTask extends e1.h implements k1.p_2 {

    public final String passphrase;

    public final KdfConfig kdfConfig;

    public final String token;

    public UnlockVaultTask(String passphrase, KdfConfig kdfConfig, String token, c1.d_2 continuation) {
        super(continuation);
        this.passphrase = passphrase;
        this.kdfConfig = kdfConfig;
        this.token = token;
    }

    @Override
    public final Object c(Object scope, Object continuation) {
        s1.r_2 coroutineScope = (s1.r_2) scope;
        return ((UnlockVaultTask) h((c1.d_2) continuation, coroutineScope)).i(a1.h.c);
    }

    @Override
    public final c1.d_2 h(c1.d_2 continuation, Object value) {
        return new UnlockVaultTask(passphrase, kdfConfig, token, continuation);
    }

    @Override
    public final Object i(Object obj) {
        try {
            X0.l_2.b0(obj);
            byte[] deriveArgon2Key = VaultCrypto.deriveArgon2Key(this.passphrase, this.kdfConfig);
            // Only this derived auth key is sent, base64-encoded. The Argon2 key itself stays
            // local.
            byte[] deriveAuthKey = VaultCrypto.deriveAuthKey(deriveArgon2Key);
            JSONObject sendApiRequest = n.e_2.G("POST", "/v1/account/unlock", this.token, new JSONObject().put("auth_token", VaultCrypto.encodeBase64(deriveAuthKey)));
            String string = sendApiRequest.getString("wrapped_vk");
            l1.f_2.d(string, "getString(...)");
            byte[] decodeBase64 = VaultCrypto.decodeBase64(string);
            String string2 = sendApiRequest.getString("wrapped_vk_nonce");
            l1.f_2.d(string2, "getString(...)");
            // This fixed label is passed to the AES-GCM decryption. Changing it stops existing
            // wrapped keys from decrypting.
            byte[] bytes = "webauth-vault-vk-v1".getBytes(StandardCharsets.UTF_8);
            l1.f_2.d(bytes, "getBytes(...)");
            // The result pairs the Argon2 key with the unwrapped vault key, in that order.
            return new a1.c_2(deriveArgon2Key, VaultCrypto.decryptAesGcm(deriveArgon2Key, decodeBase64, VaultCrypto.decodeBase64(string2), bytes));
        } catch (Throwable thrown) {
            // A failed request or a failed decryption is rethrown unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

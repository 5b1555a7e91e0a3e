package app.vault;

import org.json.JSONObject;

import vault.util.VaultUtils;

/**
 * Uploads new recovery material for the account. c runs the body once on a fresh copy, and h
 * creates that copy bound to the given continuation.
 */
public final class SubmitRecoveryCoroutine extends e1.h implements k1.p_2 {
    public final byte[] authToken;
    public final byte[] recoveryProof;
    public final CipherResult wrappedKey;
    public final String token;

    public SubmitRecoveryCoroutine(String str, byte[] bArr, byte[] bArr2, CipherResult cipherResult, c1.d_2 continuation) {
        super(continuation);
        this.token = str;
        this.authToken = bArr;
        this.recoveryProof = bArr2;
        this.wrappedKey = cipherResult;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        s1.r_2 coroutineScope = (s1.r_2) obj;
        SubmitRecoveryCoroutine coroutine = (SubmitRecoveryCoroutine) h((c1.d_2) obj2, coroutineScope);
        a1.h unit = a1.h.c;
        coroutine.i(unit);
        return unit;
    }

    @Override
    public final c1.d_2 h(c1.d_2 continuation, Object obj) {
        return new SubmitRecoveryCoroutine(this.token, this.authToken, this.recoveryProof, this.wrappedKey, continuation);
    }

    @Override
    public final Object i(Object obj) {
        try {
            X0.l_2.b0(obj);
            CipherResult cipherResult = this.wrappedKey;
            byte[] bArr = cipherResult.ciphertext;
            byte[] bArr2 = cipherResult.nonce;
            // Each byte value is sent base64-encoded. The wrapped vault key and its nonce go as
            // separate fields and come from the same CipherResult. The token is passed along as
            // the request's credential.
            VaultUtils.sendApiRequest("POST", "/v1/account/recovery", this.token, new JSONObject().put("auth_token", VaultCrypto.encodeBase64(this.authToken)).put("recovery_proof", VaultCrypto.encodeBase64(this.recoveryProof)).put("recovery_wrapped_vk", VaultCrypto.encodeBase64(bArr)).put("recovery_wrapped_vk_nonce", VaultCrypto.encodeBase64(bArr2)));
            return a1.h.c;
        } catch (Throwable th) {
            // Any failure, including JSON or request errors, is rethrown unchanged rather than
            // wrapped.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the throwable propagates with its own type and the
        // method never returns normally.
        throw (T) thrown;
    }
}

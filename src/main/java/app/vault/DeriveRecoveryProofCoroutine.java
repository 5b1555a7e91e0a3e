package app.vault;

import java.security.SecureRandom;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Derives a key from the token using the given KdfConfig. The derivation runs in i when the
 * coroutine starts.
 */
public final class DeriveRecoveryProofCoroutine extends e1.h implements Function2 {
    public final String token;

    public final KdfConfig config;

    public DeriveRecoveryProofCoroutine(String str, KdfConfig kdfConfig, Continuation continuation) {
        super(continuation);
        this.token = str;
        this.config = kdfConfig;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((DeriveRecoveryProofCoroutine) h((Continuation) continuation, (CoroutineScope) scope)).i(Unit.INSTANCE);
    }

    @Override
    public final Continuation h(Continuation continuation, Object value) {
        return new DeriveRecoveryProofCoroutine(this.token, this.config, continuation);
    }

    @Override
    public final Object i(Object result) {
        X0.l_2.b0(result);
        SecureRandom random = VaultCrypto.random;
        // The derived value is the result, and no request is made here.
        return VaultCrypto.deriveKey(this.token, this.config);
    }
}

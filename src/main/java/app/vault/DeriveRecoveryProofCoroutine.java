/*
 * Coroutine body that derives an Argon2 key from the token string under the given KDF
 * configuration and returns the result of VaultCrypto.deriveArgon2Key. invoke copies the lambda
 * through create, with the same token and config, before running it. A failed resume result is
 * rethrown before any derivation starts.
 */
package app.vault;

import java.security.SecureRandom;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class DeriveRecoveryProofCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String token;

    public final KdfConfig config;

    public DeriveRecoveryProofCoroutine(String str, KdfConfig kdfConfig, Continuation continuation) {
        super(2, continuation);
        this.token = str;
        this.config = kdfConfig;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((DeriveRecoveryProofCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DeriveRecoveryProofCoroutine(this.token, this.config, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        SecureRandom random = VaultCrypto.random;
        // The token is the KDF input, and config supplies its parameters, including the salt.
        return VaultCrypto.deriveArgon2Key(this.token, this.config);
    }
}

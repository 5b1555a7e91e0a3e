/*
 * Immutable pair of a ciphertext and its nonce, passed around as one value, for example into
 * SubmitRecoveryCoroutine.
 */
package app.vault;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class CipherResult {
    public final byte[] ciphertext;
    public final byte[] nonce;

    public CipherResult(byte[] bArr, byte[] bArr2) {
        this.ciphertext = bArr;
        this.nonce = bArr2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CipherResult)) {
            return false;
        }
        CipherResult cipherResult = (CipherResult) obj;
        return Intrinsics.areEqual(this.ciphertext, cipherResult.ciphertext) && Intrinsics.areEqual(this.nonce, cipherResult.nonce);
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode hashes the contents and gives 0 for null. For ciphertext {1} (hash 32)
        // and nonce {2} (hash 33) the result is 33 + 32 * 31 = 1025.
        return Arrays.hashCode(this.nonce) + (Arrays.hashCode(this.ciphertext) * 31);
    }

    @Override
    public final String toString() {
        // Arrays.toString prints the bytes as signed decimals, for example [1, -2].
        return "CipherResult(ciphertext=" + Arrays.toString(this.ciphertext) + ", nonce=" + Arrays.toString(this.nonce) + ")";
    }
}

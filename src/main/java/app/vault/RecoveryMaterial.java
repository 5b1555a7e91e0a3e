/*
 * Immutable bundle of a wrapped vault key, its nonce and a ticket string. hashCode combines the
 * two arrays by content and the ticket with multiplier 31, and toString prints the arrays as lists
 * of decimal bytes.
 */
package app.vault;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class RecoveryMaterial {
    public final String ticket;
    public final byte[] wrappedVaultKey;
    public final byte[] wrappedVaultKeyNonce;

    public RecoveryMaterial(byte[] bArr, byte[] bArr2, String str) {
        this.wrappedVaultKey = bArr;
        this.wrappedVaultKeyNonce = bArr2;
        this.ticket = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RecoveryMaterial)) {
            return false;
        }
        RecoveryMaterial recoveryMaterial = (RecoveryMaterial) obj;
        return Intrinsics.areEqual(this.wrappedVaultKey, recoveryMaterial.wrappedVaultKey) && Intrinsics.areEqual(this.wrappedVaultKeyNonce, recoveryMaterial.wrappedVaultKeyNonce) && Intrinsics.areEqual(this.ticket, recoveryMaterial.ticket);
    }

    @Override
    public final int hashCode() {
        // ticket must be non-null or hashCode throws, while a null array counts as 0. For key {1},
        // nonce {2} and ticket "a" the result is (33 + 32 * 31) * 31 + 97 = 31872.
        return this.ticket.hashCode() + ((Arrays.hashCode(this.wrappedVaultKeyNonce) + (Arrays.hashCode(this.wrappedVaultKey) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "RecoveryMaterial(wrappedVaultKey=" + Arrays.toString(this.wrappedVaultKey) + ", wrappedVaultKeyNonce=" + Arrays.toString(this.wrappedVaultKeyNonce) + ", ticket=" + this.ticket + ")";
    }
}

/*
 * Immutable record of one stored item: an id, an encrypted payload with its nonce, a version
 * number and a deleted flag. equals, hashCode and toString all cover the same six fields.
 */
package app.vault;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class RemoteItem {
    public final byte[] ciphertext;
    public final boolean deleted;
    public final String id;
    public final byte[] nonce;
    public final String type;
    public final int version;

    public RemoteItem(String str, byte[] bArr, byte[] bArr2, int i, boolean z) {
        this.id = str;
        // The constructor takes no type argument, so every instance has type login, and that field
        // never tells two RemoteItems apart.
        this.type = "login";
        this.ciphertext = bArr;
        this.nonce = bArr2;
        this.version = i;
        this.deleted = z;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RemoteItem)) {
            return false;
        }
        RemoteItem remoteItem = (RemoteItem) obj;
        return Intrinsics.areEqual(this.id, remoteItem.id) && Intrinsics.areEqual(this.type, remoteItem.type) && Intrinsics.areEqual(this.ciphertext, remoteItem.ciphertext) && Intrinsics.areEqual(this.nonce, remoteItem.nonce) && this.version == remoteItem.version && this.deleted == remoteItem.deleted;
    }

    @Override
    public final int hashCode() {
        // The fields are folded in declaration order (id, type, ciphertext, nonce, version,
        // deleted), with the running total multiplied by 31 at each step; id must be non-null or
        // this throws.
        return Boolean.hashCode(this.deleted) + ((Integer.hashCode(this.version) + ((Arrays.hashCode(this.nonce) + ((Arrays.hashCode(this.ciphertext) + ((this.type.hashCode() + (this.id.hashCode() * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        String string = Arrays.toString(this.ciphertext);
        String string2 = Arrays.toString(this.nonce);
        return "RemoteItem(id=" + this.id + ", type=" + this.type + ", ciphertext=" + string + ", nonce=" + string2
                + ", version=" + this.version + ", deleted=" + this.deleted + ")";
    }
}

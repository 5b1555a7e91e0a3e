/*
 * Immutable record of an account's existence flag, email, optional KdfConfig, recovery flag and
 * device id. equals requires all five fields to match, comparing kdfConfig through its own equals,
 * and hashCode folds them in the same order with multiplier 31.
 */
package app.vault;

import kotlin.jvm.internal.Intrinsics;

public final class RemoteAccount {
    public final boolean exists;
    public final String email;
    public final boolean hasRecovery;
    public final int deviceId;
    public final KdfConfig kdfConfig;

    public RemoteAccount(boolean z, String str, KdfConfig kdfConfig, boolean z2, int i) {
        this.exists = z;
        this.email = str;
        this.kdfConfig = kdfConfig;
        this.hasRecovery = z2;
        this.deviceId = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RemoteAccount)) {
            return false;
        }
        RemoteAccount remoteAccount = (RemoteAccount) obj;
        return this.exists == remoteAccount.exists && Intrinsics.areEqual(this.email, remoteAccount.email) && Intrinsics.areEqual(this.kdfConfig, remoteAccount.kdfConfig) && this.hasRecovery == remoteAccount.hasRecovery && this.deviceId == remoteAccount.deviceId;
    }

    @Override
    public final int hashCode() {
        // email is dereferenced directly, so it must be non-null, while a null kdfConfig counts as
        // 0. For exists true and email "a" this step gives (1231 * 31 + 97) * 31 = 1185998.
        int iHashCode = ((Boolean.hashCode(this.exists) * 31) + this.email.hashCode()) * 31;
        KdfConfig kdfConfig = this.kdfConfig;
        return Integer.hashCode(this.deviceId) + ((Boolean.hashCode(this.hasRecovery) + ((iHashCode + (kdfConfig == null ? 0 : kdfConfig.hashCode())) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "RemoteAccount(exists=" + this.exists + ", email=" + this.email + ", kdfConfig=" + this.kdfConfig + ", hasRecovery=" + this.hasRecovery + ", deviceId=" + this.deviceId + ")";
    }
}

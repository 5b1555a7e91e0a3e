/*
 * Immutable result of device enrollment: the device token, the id, the account email and whether
 * the account already existed, with value-based equality, hashing and a readable toString.
 */
package app.vault;

import kotlin.jvm.internal.Intrinsics;

public final class EnrolledDevice {
    public final String deviceToken;
    public final int deviceId;
    public final String email;
    public final boolean accountExists;

    public EnrolledDevice(int deviceId, String deviceToken, String email, boolean accountExists) {
        this.deviceToken = deviceToken;
        this.deviceId = deviceId;
        this.email = email;
        this.accountExists = accountExists;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EnrolledDevice)) {
            return false;
        }
        EnrolledDevice other = (EnrolledDevice) o;
        String otherToken = other.deviceToken;
        // Intrinsics.areEqual treats two null tokens as equal, which matches the nullable token
        // that EnrollDevice can produce.
        if (!Intrinsics.areEqual(this.deviceToken, otherToken)) {
            return false;
        }
        if (deviceId != other.deviceId) {
            return false;
        }
        if (!Intrinsics.areEqual(email, other.email)) {
            return false;
        }
        return accountExists == other.accountExists;
    }

    @Override
    public final int hashCode() {
        String token = this.deviceToken;
        // Each field folds in as previous * 31 + field. For example, a null token, id 7, email "a"
        // and true give 0, then (7+0)*31 = 217, then (97+217)*31 = 9734, then 9734+1231 = 10965.
        int tokenHash = (token == null ? 0 : token.hashCode()) * 31;
        int idHash = (Integer.hashCode(deviceId) + tokenHash) * 31;
        // Only the token is null-checked; email must be non-null or hashCode throws
        // NullPointerException.
        int emailHash = (email.hashCode() + idHash) * 31;
        return Boolean.hashCode(accountExists) + emailHash;
    }

    @Override
    public final String toString() {
        return "EnrolledDevice(deviceToken=" + deviceToken + ", deviceId=" + deviceId + ", email=" + email + ", accountExists=" + accountExists + ")";
    }
}

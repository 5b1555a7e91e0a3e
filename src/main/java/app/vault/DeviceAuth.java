/*
 * Value holder for a single device id, with equality, hashing and text all derived from that int;
 * for id 42, hashCode is 42 and toString gives DeviceAuth(deviceId=42).
 */
package app.vault;

public final class DeviceAuth {
    public final int deviceId;

    public DeviceAuth(int i) {
        this.deviceId = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceAuth)) {
            return false;
        }
        return this.deviceId == ((DeviceAuth) obj).deviceId;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.deviceId);
    }

    @Override
    public final String toString() {
        return "DeviceAuth(deviceId=" + this.deviceId + ")";
    }
}

/*
 * Immutable description of one device. It holds the name, last-seen text, disabled state, whether
 * it is the current device, a pending command count and an optional position with accuracy and
 * recording time. equals compares all ten fields, with the nullable ones going through
 * Intrinsics.areEqual. hashCode folds the same fields in the same order with multiplier 31, so two
 * equal instances hash alike.
 */
package app.vault;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceInfo {
    /**
     * latitude, longitude, accuracy and recordedAt may be null, and hashCode counts each null as
     * 0.
     */
    public final Double accuracy;
    public final boolean disabled;
    public final Double latitude;
    public final String lastSeen;
    public final String name;
    public final Double longitude;
    public final int pendingCommands;
    public final String recordedAt;
    public final boolean isCurrent;
    public final int id;

    public DeviceInfo(int id2, String name2, String lastSeen2, boolean disabled2, boolean isCurrent2, int pendingCommands2, Double latitude2, Double longitude2, Double accuracy2, String recordedAt2) {
        this.id = id2;
        this.name = name2;
        this.lastSeen = lastSeen2;
        this.disabled = disabled2;
        this.isCurrent = isCurrent2;
        this.pendingCommands = pendingCommands2;
        this.latitude = latitude2;
        this.longitude = longitude2;
        this.accuracy = accuracy2;
        this.recordedAt = recordedAt2;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo deviceInfo = (DeviceInfo) obj;
        if (this.id != deviceInfo.id || !Intrinsics.areEqual(this.name, deviceInfo.name) || !Intrinsics.areEqual(this.lastSeen, deviceInfo.lastSeen) || this.disabled != deviceInfo.disabled || this.isCurrent != deviceInfo.isCurrent || this.pendingCommands != deviceInfo.pendingCommands || !Intrinsics.areEqual(this.latitude, deviceInfo.latitude) || !Intrinsics.areEqual(this.longitude, deviceInfo.longitude) || !Intrinsics.areEqual(this.accuracy, deviceInfo.accuracy) || !Intrinsics.areEqual(this.recordedAt, deviceInfo.recordedAt)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // name and lastSeen are dereferenced without a null check, so both must be non-null or
        // hashCode throws a NullPointerException. For id 1 and name "a" the first step gives 1 *
        // 31 + 97 = 128.
        int iHashCode = ((((this.id * 31) + this.name.hashCode()) * 31) + this.lastSeen.hashCode()) * 31;
        // Boolean.hashCode gives 1231 for true and 1237 for false.
        int iHashCode2 = Boolean.hashCode(this.disabled);
        int iHashCode3 = (((((iHashCode + iHashCode2) * 31) + Boolean.hashCode(this.isCurrent)) * 31) + Integer.hashCode(this.pendingCommands)) * 31;
        Double d = this.latitude;
        int iHashCode4 = (iHashCode3 + (d == null ? 0 : d.hashCode())) * 31;
        Double d2 = this.longitude;
        int iHashCode5 = (iHashCode4 + (d2 == null ? 0 : d2.hashCode())) * 31;
        Double d3 = this.accuracy;
        int iHashCode6 = (iHashCode5 + (d3 == null ? 0 : d3.hashCode())) * 31;
        String str = this.recordedAt;
        return iHashCode6 + (str != null ? str.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "DeviceInfo(id=" + this.id + ", name=" + this.name + ", lastSeen=" + this.lastSeen + ", disabled=" + this.disabled + ", isCurrent=" + this.isCurrent + ", pendingCommands=" + this.pendingCommands + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", accuracy=" + this.accuracy + ", recordedAt=" + this.recordedAt + ")";
    }
}

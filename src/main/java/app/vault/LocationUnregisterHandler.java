package app.vault;

import android.location.LocationManager;

public final class LocationUnregisterHandler implements k1.l_2 {
    public final LocationManager locationManager;
    public final LocationUpdateListener listener;

    public LocationUnregisterHandler(LocationManager locationManager, LocationUpdateListener locationUpdateListener) {
        this.locationManager = locationManager;
        this.listener = locationUpdateListener;
    }

    /**
     * The listener is removed on every call, whatever throwable is passed, so no location updates
     * arrive after this runs.
     */
    @Override
    public final Object e(Object obj) {
        Throwable th = (Throwable) obj;
        this.locationManager.removeUpdates(this.listener);
        return a1.h.c;
    }
}

/*
 * Removes the held listener from the LocationManager when invoked, so no further updates reach it.
 * The Throwable argument, which may be null, is ignored, and the handler returns Unit.
 */
package app.vault;

import android.location.LocationManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LocationUnregisterHandler implements Function1 {
    public final LocationManager locationManager;
    public final LocationUpdateListener listener;

    public LocationUnregisterHandler(LocationManager locationManager, LocationUpdateListener locationUpdateListener) {
        this.locationManager = locationManager;
        this.listener = locationUpdateListener;
    }

    @Override
    public final Object invoke(Object obj) {
        Throwable th = (Throwable) obj;
        this.locationManager.removeUpdates(this.listener);
        return Unit.INSTANCE;
    }
}

package app.vault;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import kotlinx.coroutines.CancellableContinuation;

/**
 * Waits for one location update: the first fix stops the updates and resumes the waiting
 * coroutine; later ones are ignored.
 */
public final class LocationUpdateListener implements LocationListener {
    public final LocationManager locationManager;
    public final LocationConsumer consumer;

    public LocationUpdateListener(LocationManager locationManager, CancellableContinuation locationSink) {
        this.locationManager = locationManager;
        this.consumer = new LocationConsumer(locationSink);
    }

    @Override
    public final void onLocationChanged(Location location) {
        this.locationManager.removeUpdates(this);
        this.consumer.accept(location);
    }
}

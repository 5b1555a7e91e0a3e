/*
 * Hands a received Location to a waiting cancellable continuation.
 */
package app.vault;

import android.location.Location;

import java.util.function.Consumer;

import kotlinx.coroutines.CancellableContinuation;

public final class LocationConsumer implements Consumer {
    public final CancellableContinuation sink;

    public LocationConsumer(CancellableContinuation locationSink) {
        this.sink = locationSink;
    }

    @Override
    public final void accept(Object obj) {
        Location location = (Location) obj;
        CancellableContinuation locationSink = this.sink;
        // Only an active continuation is resumed. A location that arrives after cancellation or
        // after an earlier resume is dropped instead of resuming a second time, which would throw.
        if (locationSink.isActive()) {
            locationSink.resumeWith(location);
        }
    }
}

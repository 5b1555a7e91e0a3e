package app.vault;

import android.location.Location;

import java.util.function.Consumer;

public final class LocationConsumer implements Consumer {
    public final s1.e_2 sink;

    public LocationConsumer(s1.e_2 locationSink) {
        this.sink = locationSink;
    }

    @Override
    public final void accept(Object obj) {
        Location location = (Location) obj;
        s1.e_2 locationSink = this.sink;
        // Each location is passed on only when the sink's q() check holds; otherwise it is
        // dropped.
        if (locationSink.q()) {
            locationSink.b(location);
        }
    }
}

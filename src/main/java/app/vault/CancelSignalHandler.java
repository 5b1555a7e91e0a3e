package app.vault;

import android.os.CancellationSignal;

/**
 * The throwable argument is ignored, so the signal is cancelled on every call.
 */
public final class CancelSignalHandler implements k1.l_2 {
    public final CancellationSignal signal;

    public CancelSignalHandler(CancellationSignal cancellationSignal) {
        this.signal = cancellationSignal;
    }

    @Override
    public final Object e(Object obj) {
        Throwable th = (Throwable) obj;
        this.signal.cancel();
        return a1.h.c;
    }
}

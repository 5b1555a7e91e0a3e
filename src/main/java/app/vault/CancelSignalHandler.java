/*
 * Cancels the held CancellationSignal whenever it is invoked as a one-argument Kotlin function.
 * The Throwable argument is cast but otherwise ignored, and it returns Unit.
 */
package app.vault;

import android.os.CancellationSignal;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CancelSignalHandler implements Function1 {
    public final CancellationSignal signal;

    public CancelSignalHandler(CancellationSignal cancellationSignal) {
        this.signal = cancellationSignal;
    }

    @Override
    public final Object invoke(Object obj) {
        Throwable th = (Throwable) obj;
        this.signal.cancel();
        return Unit.INSTANCE;
    }
}

/*
 * Computes a value once, on the first getValue, by running the stored initializer, then returns
 * the cached value to every later caller on any thread. The volatile value starts as the
 * uninitialized sentinel. Once it is replaced, reads skip the lock entirely.
 */
package app.util;

import app.belverix.p_2;

import kotlin.UNINITIALIZED_VALUE;


import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class SynchronizedLazy implements Serializable {
    public final Object lock;
    public p_2 initializer;
    public volatile Object value = UNINITIALIZED_VALUE.INSTANCE;

    public SynchronizedLazy(p_2 initializer) {
        this.initializer = initializer;
        // The instance itself is the monitor for initialization.
        this.lock = this;
    }

    // Double-checked initialisation guarded by the lock.
    public final Object getValue() {
        Object current = this.value;
        if (current != UNINITIALIZED_VALUE.INSTANCE) {
            return current;
        }
        synchronized (this.lock) {
            current = this.value;
            // Rechecked under the lock, so a thread that lost the race returns the value another
            // thread just stored instead of running the initializer again.
            if (current == UNINITIALIZED_VALUE.INSTANCE) {
                p_2 initializerFunction = this.initializer;
                Intrinsics.checkNotNull(initializerFunction);
                current = initializerFunction.invoke();
                this.value = current;
                // The initializer is released after its single use; it is only read while the
                // sentinel is still present.
                this.initializer = null;
            }
        }
        return current;
    }

    @Override
    public final String toString() {
        // Checks the sentinel first, so printing never triggers initialization.
        if (this.value != UNINITIALIZED_VALUE.INSTANCE) {
            return String.valueOf(getValue());
        }
        return "Lazy value not initialized yet.";
    }
}

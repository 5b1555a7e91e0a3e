package app.util;

import app.belverix.p_2;

import app.util.h;

import androidx.lifecycle.P_2;
import androidx.lifecycle.Z_2;

import java.io.Serializable;

import l1.f_2;

public final class SynchronizedLazy implements Serializable {
    public final Object lock;
    public p_2 initializer;
    /**
     * h.b marks the value as not computed yet. volatile lets the lock-free read see a value that
     * another thread published.
     */
    public volatile Object value = h.b;

    public SynchronizedLazy(p_2 initializer) {
        this.initializer = initializer;
        this.lock = this;
    }

    // Double-checked initialisation guarded by the lock.
    public final Object getValue() {
        Object current = this.value;
        if (current != h.b) {
            return current;
        }
        synchronized (this.lock) {
            current = this.value;
            if (current == h.b) {
                p_2 initializerFunction = this.initializer;
                f_2.b(initializerFunction);
                // If the initializer throws, value stays h.b and the initializer is kept, so the
                // next call retries.
                current = P_2.f((Z_2) initializerFunction.c);
                this.value = current;
                this.initializer = null;
            }
        }
        return current;
    }

    @Override
    public final String toString() {
        // Reads the field directly so that toString never triggers initialisation.
        if (this.value != h.b) {
            return String.valueOf(getValue());
        }
        return "Lazy value not initialized yet.";
    }
}

/*
 * Wraps the throwable of a failed result, which Result.exceptionOrNull reads back.
 */
package app.util;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class ResultFailure implements Serializable {
    public final Throwable exception;

    public ResultFailure(Throwable exception) {
        // A null exception is rejected here, so hashCode and toString can use the field without
        // checks.
        Intrinsics.checkNotNullParameter(exception, "exception");
        this.exception = exception;
    }

    @Override
    public final boolean equals(Object obj) {
        // Throwable does not override equals, so two failures are normally equal only when they
        // hold the same exception instance.
        return (obj instanceof ResultFailure) && Intrinsics.areEqual(this.exception, ((ResultFailure) obj).exception);
    }

    @Override
    public final int hashCode() {
        return this.exception.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + this.exception + ')';
    }
}

/*
 * Returns the exception when the given object is a ResultFailure, and null for any other value,
 * including null itself.
 */
package app.util;

import java.io.Serializable;

public abstract class Result implements Serializable {
    public static final Throwable exceptionOrNull(Object obj) {
        if (obj instanceof ResultFailure) {
            return ((ResultFailure) obj).exception;
        }
        return null;
    }
}

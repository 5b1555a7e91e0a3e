/*
 * Holds two values, either of which may be null, with value equality, matching hashing and a
 * parenthesised string form.
 */
package app.util;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class Pair implements Serializable {
    public final Object first;
    public final Object second;

    public Pair(Object a, Object b) {
        this.first = a;
        this.second = b;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) obj;
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals on the first
        // argument.
        if (!Intrinsics.areEqual(this.first, pair.first) || !Intrinsics.areEqual(this.second, pair.second)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Object a = this.first;
        int i = 0;
        // A null slot hashes as 0. For example, a first value hashing to 2 and a second hashing to
        // 5 give 2 * 31 + 5 = 67.
        int hashCode = (a == null ? 0 : a.hashCode()) * 31;
        Object b = this.second;
        if (b != null) {
            i = b.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public final String toString() {
        // Null values print as null, for example (a, null).
        return "(" + this.first + ", " + this.second + ")";
    }
}

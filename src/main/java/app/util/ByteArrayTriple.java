/*
 * Holds three values in final fields, casting the first two to byte arrays at construction, so any
 * other type there throws ClassCastException. It is Serializable, and it builds equality, hashing
 * and text output from all three fields.
 */
package app.util;

import java.io.Serializable;

public final class ByteArrayTriple implements Serializable {
    public final byte[] first;
    public final byte[] second;
    public final Object third;

    public ByteArrayTriple(Object first, Object second, Object third) {
        this.first = (byte[]) first;
        this.second = (byte[]) second;
        this.third = third;
    }

    // The arrays are compared by reference.
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ByteArrayTriple)) {
            return false;
        }
        ByteArrayTriple triple = (ByteArrayTriple) other;
        // The third value is compared with its own equals, unlike the two arrays.
        if (!this.first.equals(triple.first) || !this.second.equals(triple.second) || !this.third.equals(triple.third)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes (first * 31 + second) * 31 + third. Arrays contribute identity hash codes,
        // which matches the reference comparison in equals.
        return this.third.hashCode() + ((this.second.hashCode() + (this.first.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("(");
        // Appending a byte array prints its type-and-hash form, not its contents.
        sb.append(this.first);
        sb.append(", ");
        sb.append(this.second);
        sb.append(", ");
        sb.append(this.third);
        sb.append(')');
        return sb.toString();
    }
}

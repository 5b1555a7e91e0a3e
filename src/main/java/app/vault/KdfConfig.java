/*
 * Holds Argon2id key-derivation parameters: a salt plus memory, iteration, parallelism and
 * output-length settings. validate enforces the allowed ranges and throws IllegalArgumentException
 * with a message for each field, and toJson serialises the numeric settings. A second constructor
 * fills defaults chosen by a bit mask, and equals, hashCode and toString give value-style
 * behaviour.
 */
package app.vault;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class KdfConfig {
    public final byte[] salt;
    public final int memoryKib;
    public final int iterations;
    public final int parallelism;
    public final int hashLen;

    public KdfConfig(byte[] salt, int memoryKib, int iterations, int parallelism, int hashLen) {
        this.salt = salt;
        this.memoryKib = memoryKib;
        this.iterations = iterations;
        this.parallelism = parallelism;
        this.hashLen = hashLen;
    }

    // Default-argument constructor: set bits in mask select the default values.
    public KdfConfig(byte[] salt, int memoryKib, int iterations, int parallelism, int mask, int marker) {
        // Bits 2, 4 and 8 replace memory, iterations and parallelism with 65536, 3 and 1, and
        // hashLen is always 32. For example, mask 14 yields (65536, 3, 1, 32) whatever values were
        // passed, a set that passes validate; mask 0 keeps the caller's three values.
        this(salt, (mask & 2) != 0 ? 65536 : memoryKib, (mask & 4) != 0 ? 3 : iterations, (mask & 8) != 0 ? 1 : parallelism, 32);
    }

    public final String toJson() {
        // The salt is not part of this JSON, and the algorithm name is fixed regardless of the
        // fields.
        return "{\"algorithm\":\"argon2id\",\"memory_kib\":" + memoryKib + ",\"iterations\":" + iterations + ",\"parallelism\":" + parallelism + ",\"hash_len\":" + hashLen + "}";
    }

    public final void validate() {
        int length = salt.length;
        // Each check has an inclusive lower bound and an exclusive upper bound one past the
        // maximum: salt length 16 to 64, memory 65536 to 262144 KiB, iterations 3 to 10, lanes 1
        // to 4. So 262144 KiB passes and 262145 fails.
        if (16 > length || length >= 65) {
            throw new IllegalArgumentException("KDF salt must be 16-64 bytes.");
        }
        int memory = this.memoryKib;
        if (65536 > memory || memory >= 262145) {
            throw new IllegalArgumentException("KDF memory must be between 64 MiB and 256 MiB.");
        }
        int iters = this.iterations;
        if (3 > iters || iters >= 11) {
            throw new IllegalArgumentException("KDF iterations must be between 3 and 10.");
        }
        int lanes = this.parallelism;
        if (1 > lanes || lanes >= 5) {
            throw new IllegalArgumentException("KDF parallelism must be between 1 and 4.");
        }
        // Output length must be exactly 32; unlike the other fields it has no range.
        if (hashLen != 32) {
            throw new IllegalArgumentException("KDF output must be 32 bytes.");
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof KdfConfig)) {
            return false;
        }
        KdfConfig other = (KdfConfig) o;
        byte[] otherSalt = other.salt;
        if (!Intrinsics.areEqual(this.salt, otherSalt)) {
            return false;
        }
        if (memoryKib != other.memoryKib) {
            return false;
        }
        if (iterations != other.iterations) {
            return false;
        }
        if (parallelism != other.parallelism) {
            return false;
        }
        return hashLen == other.hashLen;
    }

    @Override
    public final int hashCode() {
        // The salt hashes by content through Arrays.hashCode, then each int field folds in as
        // previous * 31 + field.
        int saltHash = Arrays.hashCode(salt) * 31;
        int memoryHash = (Integer.hashCode(memoryKib) + saltHash) * 31;
        int iterationsHash = (Integer.hashCode(iterations) + memoryHash) * 31;
        int parallelismHash = (Integer.hashCode(parallelism) + iterationsHash) * 31;
        return Integer.hashCode(hashLen) + parallelismHash;
    }

    @Override
    public final String toString() {
        return "KdfConfig(salt=" + Arrays.toString(salt) + ", memoryKib=" + memoryKib + ", iterations=" + iterations + ", parallelism=" + parallelism + ", hashLen=" + hashLen + ")";
    }
}

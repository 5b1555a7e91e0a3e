/*
 * Supplies the vault's key derivation and item encryption as static helpers over the JCA and
 * Bouncy Castle. Argon2id turns a password into a key. HKDF-SHA256 and HMAC-SHA256, both built on
 * the same Mac routine, derive purpose-specific keys by mixing in fixed labels. Items are sealed
 * with AES-GCM under a per-item key whose derivation and associated data bind the id, type and
 * version. A single shared SecureRandom feeds nonces and random bytes, and checked crypto
 * exceptions leave every wrapped helper unchecked through sneakyThrow.
 */
package app.vault;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.CharToByteConverter;
import org.bouncycastle.crypto.PasswordConverter;
import org.bouncycastle.crypto.generators.Argon2BytesGenerator;
import org.bouncycastle.crypto.params.Argon2Parameters;
import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public abstract class VaultCrypto {
   /**
    * Shared by randomBytes and therefore by every AES-GCM nonce drawn in encryptAesGcm.
    */
   public static final SecureRandom random = new SecureRandom();

   /**
    * Returns the 32-byte HMAC-SHA256 of a fixed label keyed by the master key, so the result is
    * fixed for a given master key yet distinct from the other label-derived keys.
    */
   @NotNull
   public static final byte[] deriveAuthKey(@NotNull byte[] masterKey) {
      Intrinsics.checkNotNullParameter(masterKey, "masterKey");
      byte[] label = "vaultapp-vault-auth-v1".getBytes(Charsets.UTF_8);
      Intrinsics.checkNotNullExpressionValue(label, "getBytes(...)");
      return hmacSha256(masterKey, label);
   }

   @NotNull
   public static final String encodeBase64(@NotNull byte[] value) {
      Intrinsics.checkNotNullParameter(value, "value");
      String encoded = Base64.getEncoder().encodeToString(value);
      Intrinsics.checkNotNullExpressionValue(encoded, "encodeToString(...)");
      return encoded;
   }

   @NotNull
   public static final byte[] decodeBase64(@NotNull String value) {
      byte[] decoded = Base64.getDecoder().decode(value);
      Intrinsics.checkNotNullExpressionValue(decoded, "decode(...)");
      return decoded;
   }

   /**
    * Derives config.hashLen bytes from the password with Argon2id, using the salt, iteration
    * count, memory in KiB and parallelism from the config. validate runs before any of these
    * values is read.
    */
   @NotNull
   public static final byte[] deriveArgon2Key(@NotNull String password, @NotNull KdfConfig config) {
      config.validate();
      CharToByteConverter converter = PasswordConverter.UTF8;
      // The salt is cloned so the parameters object holds its own copy rather than the config's
      // array.
      byte[] salt = config.salt.clone();
      // Argon2id, version 0x13
      Argon2Parameters params = (new Argon2Parameters.Builder(2)).withSalt(salt).withIterations(config.iterations).withMemoryAsKB(config.memoryKib).withParallelism(config.parallelism).withVersion(19).withCharToByteConverter(converter).build();
      Argon2BytesGenerator generator = new Argon2BytesGenerator();
      generator.init(params);
      byte[] passwordBytes = password.getBytes(Charsets.UTF_8);
      Intrinsics.checkNotNullExpressionValue(passwordBytes, "getBytes(...)");

      // The UTF-8 password bytes are zeroed in finally whether generation succeeds or throws; the
      // caller's String itself cannot be cleared.
      try {
         byte[] out = new byte[config.hashLen];
         generator.generateBytes(passwordBytes, out);
         return out;
      } finally {
         Arrays.fill(passwordBytes, (byte) 0);
      }
   }

   /**
    * Derives the cache key by HKDF over the vault key with fixed salt and info labels, so it can
    * be recomputed from the vault key alone.
    */
   @NotNull
   public static final byte[] deriveCacheKey(@NotNull byte[] vaultKey) {
      Intrinsics.checkNotNullParameter(vaultKey, "vaultKey");
      byte[] salt = "vaultapp-vault-cache-v1".getBytes(Charsets.UTF_8);
      Intrinsics.checkNotNullExpressionValue(salt, "getBytes(...)");
      byte[] info = "vaultapp-vault-cache-key-v1".getBytes(Charsets.UTF_8);
      Intrinsics.checkNotNullExpressionValue(info, "getBytes(...)");
      return hkdfSha256(vaultKey, salt, info);
   }

   @NotNull
   public static final CipherResult encryptItem(@NotNull byte[] vaultKey, @NotNull String itemId, @NotNull String itemType, int version, @NotNull String plaintext) {
      Intrinsics.checkNotNullParameter(vaultKey, "vaultKey");
      Intrinsics.checkNotNullParameter(itemType, "itemType");
      // A blank type is treated as "login" in both the key input and the associated data, exactly
      // as decryptItem does, so both sides derive the same key.
      String snapshotType = StringsKt.isBlank(itemType) ? "login" : itemType;
      String info = itemId + ":" + snapshotType + ":" + version;
      byte[] infoBytes = info.getBytes(Charsets.UTF_8);
      Intrinsics.checkNotNullExpressionValue(infoBytes, "getBytes(...)");
      byte[] keyLabel = "vaultapp-vault-item-key-v2".getBytes(Charsets.UTF_8);
      Intrinsics.checkNotNullExpressionValue(keyLabel, "getBytes(...)");
      // The id:type:version string is passed as the HKDF salt and the fixed label as info, and
      // decryptItem uses the same order. For id "a1", type "login" and version 2, the salt is
      // "a1:login:2".
      byte[] itemKey = hkdfSha256(vaultKey, infoBytes, keyLabel);
      // The same id, type and version also go into the GCM associated data, so decrypting with a
      // different id, type or version fails authentication.
      String aadText = "vaultapp-vault-item-v2:" + itemId + ":" + snapshotType + ":" + version;
      byte[] plaintextBytes = plaintext.getBytes(Charsets.UTF_8);
      Intrinsics.checkNotNullExpressionValue(plaintextBytes, "getBytes(...)");
      byte[] aad = aadText.getBytes(Charsets.UTF_8);
      Intrinsics.checkNotNullExpressionValue(aad, "getBytes(...)");
      return encryptAesGcm(itemKey, plaintextBytes, aad);
   }

   /**
    * Reverses encryptItem. Any failure of the v2 attempt, including a bad tag from a wrong type or
    * version, is retried with the v1 scheme only when legacy is true.
    */
   @NotNull
   public static final String decryptItem(@NotNull byte[] vaultKey, @NotNull String itemId, @NotNull String itemType, int version, @NotNull byte[] ciphertext, @NotNull byte[] nonce, boolean legacy) {
      Intrinsics.checkNotNullParameter(vaultKey, "vaultKey");
      String snapshotType = StringsKt.isBlank(itemType) ? "login" : itemType;

      try {
         String info = itemId + ":" + snapshotType + ":" + version;
         Charset charset = Charsets.UTF_8;
         byte[] infoBytes = info.getBytes(charset);
         Intrinsics.checkNotNullExpressionValue(infoBytes, "getBytes(...)");
         byte[] keyLabel = "vaultapp-vault-item-key-v2".getBytes(Charsets.UTF_8);
         Intrinsics.checkNotNullExpressionValue(keyLabel, "getBytes(...)");
         byte[] itemKey = hkdfSha256(vaultKey, infoBytes, keyLabel);
         byte[] aad = ("vaultapp-vault-item-v2:" + itemId + ":" + snapshotType + ":" + version).getBytes(Charsets.UTF_8);
         Intrinsics.checkNotNullExpressionValue(aad, "getBytes(...)");
         byte[] plaintext = decryptAesGcm(itemKey, ciphertext, nonce, aad);
         return new String(plaintext, Charsets.UTF_8);
      } catch (Exception error) {
         // Without the legacy flag the original exception propagates. With it, a failure of the v1
         // attempt propagates instead and the v2 error is dropped.
         if (!legacy) {
            throw error;
         } else {
            // Items written before the type and version were bound into the key
            byte[] legacyInfo = itemId.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(legacyInfo, "getBytes(...)");
            byte[] legacyLabel = "vaultapp-vault-item-key-v1".getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(legacyLabel, "getBytes(...)");
            byte[] legacyKey = hkdfSha256(vaultKey, legacyInfo, legacyLabel);
            byte[] legacyAad = "vaultapp-vault-item-v1:".concat(itemId).getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(legacyAad, "getBytes(...)");
            byte[] plaintext = decryptAesGcm(legacyKey, ciphertext, nonce, legacyAad);
            return new String(plaintext, Charsets.UTF_8);
         }
      }
   }

   /**
    * Renders a 32-byte key as unpadded URL-safe Base64 in space-separated groups of four after a
    * "WRK1 " prefix. 32 bytes give 43 characters, so ten groups of four and a final group of
    * three.
    */
   @NotNull
   public static final String formatRecoveryKey(@NotNull byte[] recoveryKey) {
      Intrinsics.checkNotNullParameter(recoveryKey, "recoveryKey");
      if (recoveryKey.length != 32) {
         throw new IllegalArgumentException("Recovery key must be 32 bytes.");
      } else {
         String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(recoveryKey);
         Intrinsics.checkNotNull(encoded);
         int length = encoded.length();
         // The capacity is length divided by four, rounded up: 11 for 43 characters.
         ArrayList groups = new ArrayList<>(length / 4 + (length % 4 == 0 ? 0 : 1));
         // Split into groups of four characters
         int end;
         for (int start = 0; start >= 0 && start < length; start = end) {
            end = start + 4;
            // The end index is clamped to the length, which lets the last group be shorter than
            // four.
            CharSequence group = encoded.subSequence(start, end >= 0 && end <= length ? end : length);
            Intrinsics.checkNotNullParameter(group, "it");
            groups.add(group.toString());
         }

         return "WRK1 " + String.join(" ", groups);
      }
   }

   /**
    * Returns HMAC-SHA256 of a fixed label keyed by the recovery key, a 32-byte value derived one
    * way from the key.
    */
   @NotNull
   public static final byte[] deriveRecoveryProof(@NotNull byte[] recoveryKey) {
      byte[] label = "vaultapp-vault-recovery-proof-v1".getBytes(Charsets.UTF_8);
      Intrinsics.checkNotNullExpressionValue(label, "getBytes(...)");
      return hmacSha256(recoveryKey, label);
   }

   @NotNull
   public static final byte[] randomBytes(int size) {
      byte[] out = new byte[size];
      random.nextBytes(out);
      return out;
   }

   // HKDF-SHA256: extract with the salt as HMAC key, then expand to 32 bytes.
   @NotNull
   public static final byte[] hkdfSha256(@NotNull byte[] ikm, @NotNull byte[] salt, @NotNull byte[] info) {
      try {
         byte[] prk = hmacSha256(salt, ikm);
         Mac mac = Mac.getInstance("HmacSHA256");
         mac.init(new SecretKeySpec(prk, "HmacSHA256"));
         byte[] out = new byte[32];
         byte[] previous = new byte[0];
         int used = 0;
         int counter = 1;

         // Each round computes HMAC(prk, previous block, info, counter byte). SHA-256 yields 32
         // bytes, so the loop runs once with counter 1 and copies the whole first block.
         while(used < out.length) {
            mac.reset();
            mac.update(previous);
            mac.update(info);
            mac.update((byte)counter);
            previous = mac.doFinal();
            Intrinsics.checkNotNullExpressionValue(previous, "doFinal(...)");
            int copied = Math.min(previous.length, out.length - used);
            System.arraycopy(previous, 0, out, used, copied);
            used += copied;
            ++counter;
         }

         return out;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @NotNull
   public static final byte[] hmacSha256(@NotNull byte[] key, @NotNull byte[] data) {
      try {
         Mac mac = Mac.getInstance("HmacSHA256");
         mac.init(new SecretKeySpec(key, "HmacSHA256"));
         byte[] digest = mac.doFinal(data);
         Intrinsics.checkNotNullExpressionValue(digest, "doFinal(...)");
         return digest;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @NotNull
   public static final CipherResult encryptAesGcm(@NotNull byte[] key, @NotNull byte[] plaintext, @NotNull byte[] aad) {
      try {
         // A fresh random 12-byte nonce is drawn on every call and returned alongside the
         // ciphertext. The JCA GCM cipher appends the 128-bit tag to the ciphertext.
         byte[] nonce = randomBytes(12);
         Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
         // Mode 1 is Cipher.ENCRYPT_MODE, and the associated data must be supplied before doFinal.
         cipher.init(1, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
         cipher.updateAAD(aad);
         byte[] ciphertext = cipher.doFinal(plaintext);
         Intrinsics.checkNotNullExpressionValue(ciphertext, "doFinal(...)");
         return new CipherResult(ciphertext, nonce);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @NotNull
   public static final byte[] decryptAesGcm(@NotNull byte[] key, @NotNull byte[] ciphertext, @NotNull byte[] nonce, @NotNull byte[] aad) {
      try {
         Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
         // Mode 2 is Cipher.DECRYPT_MODE. A tag mismatch from a wrong key, nonce, associated data
         // or an altered ciphertext makes doFinal throw AEADBadTagException, which is rethrown
         // unchanged.
         cipher.init(2, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
         cipher.updateAAD(aad);
         byte[] plaintext = cipher.doFinal(ciphertext);
         Intrinsics.checkNotNullExpressionValue(plaintext, "doFinal(...)");
         return plaintext;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Always throws. The RuntimeException return type only lets callers write throw
      // sneakyThrow(t), so the compiler treats the catch branch as ending there.
      throw (T) thrown;
   }
}

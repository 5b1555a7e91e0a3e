/*
 * Holds the unlocked vault's keys and tokens as process-wide static state and invalidates them on
 * lock. lockVault zeroes the key arrays, clears all four fields, takes a new generation from the
 * counter and, if any key was present, notifies the listeners. Callers compare a generation they
 * saved earlier through isCurrent to detect a lock in the meantime.
 */
package app.vault;

import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.functions.Function0;
import kotlin.ResultKt;

public abstract class VaultSession {
   public static byte[] vaultKey;
   public static byte[] cacheKey;
   public static String accountId;
   public static String sessionToken;
   public static final AtomicLong generationCounter = new AtomicLong(0L);
   /**
    * Volatile, so a generation written by lockVault on one thread is seen by isCurrent on another.
    */
   public static volatile long generation;
   public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();

   /**
    * A value saved when generation was 5 stops matching once a lock moves it to 6; it also fails
    * whenever no vault key is set.
    */
   public static final boolean isCurrent(long session) {
      boolean current;
      if (generation == session && vaultKey != null) {
         current = true;
      } else {
         current = false;
      }

      return current;
   }

   public static final void lockVault() {
      boolean hadKeys = Boolean.valueOf(vaultKey != null || cacheKey != null).booleanValue();
      byte[] key = vaultKey;
      if (key != null) {
         // Zeroed in place before the reference is dropped, so the key bytes do not remain in that
         // array.
         Arrays.fill(key, (byte) 0);
      }

      byte[] cache = cacheKey;
      if (cache != null) {
         Arrays.fill(cache, (byte) 0);
      }

      vaultKey = (byte[])null;
      cacheKey = (byte[])null;
      accountId = null;
      sessionToken = null;
      generation = generationCounter.incrementAndGet();
      if (hadKeys) {
         Iterator iterator = listeners.iterator();

         while(iterator.hasNext()) {
            Function0 listener = (Function0)iterator.next();

            // A throwing listener is caught and its failure discarded, so the remaining listeners
            // still run.
            try {
               listener.invoke();
            } catch (Throwable error) {
               ResultKt.createFailure(error);
            }
         }
      }

   }
}

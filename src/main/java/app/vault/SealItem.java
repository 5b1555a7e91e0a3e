/*
 * Coroutine body that encrypts an edited vault item and uploads it, then records the server's
 * version and marks the item in local preferences. It checks that the vault session captured at
 * launch is still current both before and after encryption, and throws IllegalStateException if
 * not, so a lock during the work stops the upload. The item's entry type and version come from the
 * EditItemActivity, and the encryption inputs come from this object's fields. Every failure leaves
 * unwrapped through sneakyThrow.
 */
package app.vault;

import android.content.SharedPreferences;

import au.com.alleza.EditItemActivity;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import vault.util.VaultUtils;

public final class SealItem extends SuspendLambda implements Function2<Object, Object, Object> {
    public final long sessionToken;
    public final byte[] salt;
    public final String itemId;
    public final EditItemActivity activity;
    public final int kdfProfile;
    public final VaultItem kdfConfig;
    public final String accountId;

    /**
     * Constructor parameters are in a different order from the fields, and create passes them in
     * this order.
     */
    public SealItem(int kdfProfile, long sessionToken, EditItemActivity activity, Continuation completion, String itemId, String accountId, VaultItem kdfConfig, byte[] salt) {
        super(2, completion);
        this.sessionToken = sessionToken;
        this.salt = salt;
        this.itemId = itemId;
        this.activity = activity;
        this.kdfProfile = kdfProfile;
        this.kdfConfig = kdfConfig;
        this.accountId = accountId;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        SealItem sealItem = (SealItem) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        sealItem.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        VaultItem kdfConfig = this.kdfConfig;
        String accountId = this.accountId;
        long sessionToken = this.sessionToken;
        byte[] salt = this.salt;
        String itemId = this.itemId;
        EditItemActivity activity = this.activity;
        return new SealItem(kdfProfile, sessionToken, activity, completion, itemId, accountId, kdfConfig, salt);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            AtomicLong generationCounter = VaultSession.generationCounter;
            long sessionToken = this.sessionToken;
            // First check: refuse to start encrypting if the vault was locked since this task was
            // created.
            if (!VaultSession.isCurrent(sessionToken)) {
                throw new IllegalStateException("Vault locked.");
            }
            SecureRandom random = VaultCrypto.random;
            EditItemActivity activity = this.activity;
            String entryType = activity.entryType;
            String kdfJson = kdfConfig.toJson();
            byte[] salt = this.salt;
            String itemId = this.itemId;
            // kdfProfile and the serialised KDF settings go into encryption along with the salt,
            // item id and entry type.
            CipherResult result2 = VaultCrypto.encryptItem(salt, itemId, entryType, kdfProfile, kdfJson);
            // Second check: the vault may have been locked while encryption ran, and in that case
            // the upload is skipped.
            if (!VaultSession.isCurrent(sessionToken)) {
                throw new IllegalStateException("Vault locked.");
            }
            String type = activity.entryType;
            int entryVersion = activity.entryVersion;
            // The server returns the item's version, which is then stored locally under the item
            // id.
            int version = VaultUtils.createVaultItem(accountId, itemId, type, result2.ciphertext, result2.nonce, entryVersion);
            new VaultStore(activity, 1).setItemVersion(itemId, version);
            SharedPreferences prefs = activity.getSharedPreferences("webauth_vault", 0);
            String fallback = "{}";
            JSONObject formats;
            // A missing or unparsable stored map is replaced with an empty object. For example, a
            // corrupt value plus item b becomes {"b":true}, while {"a":true} becomes
            // {"a":true,"b":true}.
            try {
                String stored;
                formats = new JSONObject((stored = prefs.getString("item_formats", "{}")) != null ? stored : fallback);
            } catch (Exception parseError) {
                formats = new JSONObject();
            }
            formats.put(itemId, true);
            // apply commits the change in memory at once and writes it to disk asynchronously.
            prefs.edit().putString("item_formats", formats.toString()).apply();
            return Unit.INSTANCE;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

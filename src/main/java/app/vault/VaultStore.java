package app.vault;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vault.util.VaultUtils;

/**
 * The app's store over the private SharedPreferences file "webauth_vault". The kind says what a
 * caller keeps in it: 1 settings and device state, 0 the local copy of the vault items. Both kinds
 * use the same file, which other classes also read directly (device_id, item_formats).
 */
public final class VaultStore {
    // Bound into the cache's AES-GCM tag, so the cache can't be passed off as another blob.
    private static final byte[] CACHE_AAD = "vaultapp-vault-cache-items-v1".getBytes(StandardCharsets.UTF_8);

    public final SharedPreferences preferences;

    public VaultStore(Context context, int kind) {
        // The kind is never the mode: the file is always private to the app.
        this.preferences = context.getSharedPreferences("webauth_vault", Context.MODE_PRIVATE);
    }

    /**
     * The stored device token. A device paired without a token (it signs its requests with its
     * registered key) gets the marker "signed-device"; null means the device is not paired.
     */
    public final String getDeviceToken() {
        String token = preferences.getString("device_token", null);
        if (token != null) {
            return token;
        }
        return preferences.getInt("device_id", 0) > 0 ? "signed-device" : null;
    }

    // A null token removes the stored one.
    public final void saveToken(String token) {
        if (token == null) {
            preferences.edit().remove("device_token").apply();
        } else {
            preferences.edit().putString("device_token", token).apply();
        }
    }

    public final void saveDeviceId(int deviceId) {
        preferences.edit().putInt("device_id", deviceId).apply();
    }

    public final String getEmail() {
        return preferences.getString("email", null);
    }

    /**
     * The KDF settings saved by saveKdfConfig, so the vault can be unlocked offline. Null when none
     * are saved or they can't be read.
     */
    public final KdfConfig getKdfConfig() {
        String salt = preferences.getString("kdf_salt", null);
        String params = preferences.getString("kdf_params", null);
        if (salt == null || params == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(params);
            return new KdfConfig(VaultCrypto.decodeBase64(salt), json.optInt("memory_kib", 65536), json.optInt("iterations", 3), json.optInt("parallelism", 1), json.optInt("hash_len", 32));
        } catch (Exception unreadable) {
            return null;
        }
    }

    public final void saveKdfConfig(KdfConfig config) {
        preferences.edit().putString("kdf_salt", VaultCrypto.encodeBase64(config.salt)).putString("kdf_params", config.toJson()).apply();
    }

    // Turning biometric unlock off also drops the vault key wrapped for it.
    public final void setBiometricEnabled(boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit().putBoolean("biometric_enabled", enabled);
        if (!enabled) {
            editor.remove("biometric_ciphertext").remove("biometric_nonce");
        }
        editor.apply();
    }

    // A null value clears the pending registration.
    public final void setPendingRegistration(String pending) {
        if (pending == null) {
            preferences.edit().remove("pending_registration").apply();
        } else {
            preferences.edit().putString("pending_registration", pending).apply();
        }
    }

    /**
     * Replaces the local copy of the items. It is one AES-GCM blob under a key derived from the
     * vault key, so it can only be read back with the same vault key.
     */
    public final void saveCache(List<VaultItem> items, byte[] vaultKey) {
        JSONArray array = new JSONArray();
        try {
            for (VaultItem item : items) {
                // toJson leaves out id and version, so they are kept beside it.
                array.put(new JSONObject().put("id", item.id).put("version", item.version).put("data", item.toJson()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        byte[] cacheKey = VaultCrypto.deriveCacheKey(vaultKey);
        try {
            CipherResult sealed = VaultCrypto.encryptAesGcm(cacheKey, array.toString().getBytes(StandardCharsets.UTF_8), CACHE_AAD);
            preferences.edit().putString("item_cache", VaultCrypto.encodeBase64(sealed.ciphertext)).putString("item_cache_nonce", VaultCrypto.encodeBase64(sealed.nonce)).apply();
        } finally {
            Arrays.fill(cacheKey, (byte) 0);
        }
    }

    /**
     * The items saved by saveCache. Empty without a key, without a cache, or when the cache does
     * not open with this key (another account's, or damaged).
     */
    public final List<VaultItem> loadItems(byte[] vaultKey) {
        ArrayList<VaultItem> items = new ArrayList<>();
        String ciphertext = preferences.getString("item_cache", null);
        String nonce = preferences.getString("item_cache_nonce", null);
        if (vaultKey == null || ciphertext == null || nonce == null) {
            return items;
        }
        byte[] cacheKey = VaultCrypto.deriveCacheKey(vaultKey);
        try {
            byte[] plaintext = VaultCrypto.decryptAesGcm(cacheKey, VaultCrypto.decodeBase64(ciphertext), VaultCrypto.decodeBase64(nonce), CACHE_AAD);
            JSONArray array = new JSONArray(new String(plaintext, StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                items.add(VaultUtils.parseVaultItem(entry.getString("id"), entry.getInt("version"), entry.getString("data")));
            }
        } catch (Exception unreadable) {
            items.clear();
        } finally {
            Arrays.fill(cacheKey, (byte) 0);
        }
        return items;
    }

    // The last version recorded for the item; 0 when none.
    public final int lastSeenVersion(String itemId) {
        return readMap("item_versions").optInt(itemId, 0);
    }

    /**
     * An item is known once it is stored in the current format (its "item_formats" flag); only
     * unknown items may still be read in the legacy format.
     */
    public final boolean isKnownItem(String itemId) {
        return hasItemFormat(itemId);
    }

    public final void recordVersion(String itemId, int version) {
        setItemVersion(itemId, version);
    }

    // The "item_formats" map (item id to true) that SealItem and ReencryptItemsTask write.
    public final boolean hasItemFormat(String itemId) {
        return readMap("item_formats").optBoolean(itemId, false);
    }

    public final void setItemVersion(String itemId, int version) {
        JSONObject versions = readMap("item_versions");
        try {
            versions.put(itemId, version);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        preferences.edit().putString("item_versions", versions.toString()).apply();
    }

    // A missing or unparseable map reads as empty, as in SealItem.
    private JSONObject readMap(String key) {
        try {
            String stored = preferences.getString(key, "{}");
            return new JSONObject(stored != null ? stored : "{}");
        } catch (Exception parseError) {
            return new JSONObject();
        }
    }
}

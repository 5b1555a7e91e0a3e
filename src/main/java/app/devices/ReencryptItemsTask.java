/*
 * Upgrades vault items to the current format. Each item not yet marked in the item_formats
 * preference is encrypted again with the vault key, uploaded with the token, and saved locally
 * with the version the upload returns. The session id is checked before each item and again after
 * each upload, and the loop stops as soon as the session is no longer current. The returned list
 * mirrors the input for the items reached, with new versions on the upgraded ones.
 */
package app.devices;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.vault.CipherResult;
import app.vault.VaultCrypto;
import app.vault.VaultItem;
import app.vault.VaultSession;
import app.vault.VaultStore;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import vault.util.VaultUtils;

public final class ReencryptItemsTask extends SuspendLambda implements Function2<Object, Object, Object> {

    public final List items;

    public final long sessionId;

    public final VaultFragment fragment;

    public final byte[] vaultKey;

    public final String token;

    /**
     * Owned by the caller and shared by reference; it is incremented once for each item whose
     * upload and local writes all completed.
     */
    public final Ref.IntRef reencryptedCount;

    public ReencryptItemsTask(List items, long sessionId, VaultFragment fragment, byte[] vaultKey, String token, Ref.IntRef reencryptedCount, Continuation continuation) {
        super(2, continuation);
        this.items = items;
        this.sessionId = sessionId;
        this.fragment = fragment;
        this.vaultKey = vaultKey;
        this.token = token;
        this.reencryptedCount = reencryptedCount;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ReencryptItemsTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ReencryptItemsTask(items, sessionId, fragment, vaultKey, token, reencryptedCount, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ArrayList arrayList;
        ResultKt.throwOnFailure(result);
        List<VaultItem> list = this.items;
        arrayList = new ArrayList(list.size());
        for (VaultItem vaultItem : list) {
            // Breaking here returns only the items handled so far: with five items and a lock
            // after the second, the result holds two.
            if (!VaultSession.isCurrent(this.sessionId)) break;
            VaultStore prefs = this.fragment.prefs;
            if (prefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            String id = vaultItem.id;
            String type = vaultItem.type;
            // Items already stored in the current format are kept unchanged.
            if (prefs.hasItemFormat(id)) {
                arrayList.add(vaultItem);
            } else {
                try {
                    // version + 1 goes into the encryption while the upload sends the current
                    // version, so an item at version 4 is encrypted with 5 and sent with 4; the
                    // version kept afterwards is whatever the upload returns.
                    CipherResult encryptItem = VaultCrypto.encryptItem(this.vaultKey, vaultItem.id, vaultItem.type, vaultItem.version + 1, vaultItem.toJson());
                    int createVaultItem = VaultUtils.createVaultItem(this.token, vaultItem.id, vaultItem.type, encryptItem.ciphertext, encryptItem.nonce, vaultItem.version);
                    // A session that ended during the upload leaves local state untouched, even
                    // though the server call has already been made.
                    if (!VaultSession.isCurrent(this.sessionId)) break;
                    VaultStore prefs2 = this.fragment.prefs;
                    if (prefs2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    prefs2.setItemVersion(id, createVaultItem);
                    VaultStore prefs3 = this.fragment.prefs;
                    if (prefs3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    SharedPreferences preferences = prefs3.preferences;
                    JSONObject formats;
                    try {
                        String stored = preferences.getString("item_formats", "{}");
                        // A missing or unparsable item_formats value starts over from an empty
                        // map, dropping earlier marks rather than failing the item.
                        formats = new JSONObject(stored != null ? stored : "{}");
                    } catch (Exception parseError) {
                        formats = new JSONObject();
                    }
                    formats.put(id, true);
                    // apply updates the in-memory preferences at once and writes them to disk in
                    // the background.
                    preferences.edit().putString("item_formats", formats.toString()).apply();
                    this.reencryptedCount.element++;
                    arrayList.add(new VaultItem(vaultItem.id, type, vaultItem.title, vaultItem.username, vaultItem.password, vaultItem.url, vaultItem.notes, createVaultItem, vaultItem.folder));
                } catch (Exception unused) {
                    // Any failure while encrypting, uploading or saving keeps the original item
                    // and moves on to the next one without counting it.
                    arrayList.add(vaultItem);
                }
            }
        }
        return arrayList;
    }
}

/*
 * Coroutine body that turns the server's item list into decrypted vault items. Deleted entries are
 * dropped first. Each remaining item is checked against the version last recorded for it,
 * decrypted with the vault key, has its version recorded and is then parsed. A failing item is
 * skipped and sets the shared failed flag, so one bad item does not stop the rest from loading.
 */
package app.devices;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import vault.util.VaultUtils;
import app.vault.RemoteItem;
import app.vault.VaultCrypto;
import app.vault.VaultItem;
import app.vault.VaultStore;

public final class LoadItemsTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final byte[] vaultKey;
    public final VaultFragment fragment;
    /**
     * Shared with the caller, who reads it after the task. It is only ever set to true here and
     * never cleared.
     */
    public final Ref.BooleanRef failed;
    /**
     * Raw RemoteItem objects from the server. The filtering loop casts each element outside any
     * try, so an element of another type aborts the whole task.
     */
    public final List items;

    public LoadItemsTask(List list, VaultFragment vaultFragment, byte[] bArr, Ref.BooleanRef boolHolder, Continuation resumable) {
        super(2, resumable);
        this.items = list;
        this.fragment = vaultFragment;
        this.vaultKey = bArr;
        this.failed = boolHolder;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LoadItemsTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation resumable) {
        byte[] bArr = this.vaultKey;
        Ref.BooleanRef boolHolder = this.failed;
        return new LoadItemsTask(this.items, this.fragment, bArr, boolHolder, resumable);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        ArrayList liveItems = new ArrayList();
        for (Object item : this.items) {
            if (!((RemoteItem) item).deleted) {
                liveItems.add(item);
            }
        }
        VaultFragment vaultFragment = this.fragment;
        byte[] key = this.vaultKey;
        ArrayList decryptedItems = new ArrayList();
        for (Object item : liveItems) {
            RemoteItem remoteItem = (RemoteItem) item;
            VaultItem vaultItem = null;
            try {
                VaultStore vaultStore = vaultFragment.prefs;
                if (vaultStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                String id = remoteItem.id;
                int version = remoteItem.version;
                // Example: a stored version of 5 with a server version of 4 throws below and the
                // item is skipped. A server version of 5 or 6 passes.
                int lastVersion = vaultStore.lastSeenVersion(id);
                int currentVersion = remoteItem.version;
                String itemId = remoteItem.id;
                // An older version than one already seen means the server replayed stale data.
                if (currentVersion < lastVersion) {
                    throw new IllegalStateException("Rollback detected for " + itemId);
                }
                String type = remoteItem.type;
                byte[] ciphertext = remoteItem.ciphertext;
                byte[] nonce = remoteItem.nonce;
                VaultStore vaultStore2 = vaultFragment.prefs;
                if (vaultStore2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // The final flag is the negation of isKnownItem, so it is true only for ids the
                // store has not recorded.
                String plaintext = VaultCrypto.decryptItem(key, itemId, type, currentVersion, ciphertext, nonce, !vaultStore2.isKnownItem(itemId));
                VaultStore vaultStore3 = vaultFragment.prefs;
                if (vaultStore3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Recorded only after decryption succeeds, so a failed decrypt never raises the
                // stored version. A parse failure after this point still leaves the version
                // recorded.
                vaultStore3.recordVersion(itemId, version);
                vaultItem = VaultUtils.parseVaultItem(itemId, version, plaintext);
            } catch (Exception e) {
                // The item is dropped and the loop moves on. vaultItem stays null, so nothing is
                // added for it.
                this.failed.element = true;
            }
            if (vaultItem != null) {
                decryptedItems.add(vaultItem);
            }
        }
        return decryptedItems;
    }
}

/*
 * Item callback that opens the edit screen for a vault item. It builds the intent through
 * VaultUtils and starts it from the vault fragment.
 */
package app.devices;

import android.content.Context;
import android.content.Intent;

import au.com.alleza.EditItemActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import vault.util.VaultUtils;
import app.vault.VaultItem;

public final class EditItemHandler implements Function1 {
    public final VaultFragment fragment;
    public final Context context;

    public EditItemHandler(VaultFragment vaultFragment, Context context) {
        this.fragment = vaultFragment;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj) {
        VaultItem vaultItem = (VaultItem) obj;
        // The untyped argument is cast to VaultItem first. A value of another type throws
        // ClassCastException, and null fails this check.
        Intrinsics.checkNotNullParameter(vaultItem, "item");
        int i = EditItemActivity.DEFAULT_CODE;
        Intent intent = VaultUtils.createEditItemIntent(this.context, vaultItem);
        this.fragment.startActivity(intent);
        return Unit.INSTANCE;
    }
}

package app.devices;

import android.content.Context;
import android.content.Intent;

import au.com.alleza.EditItemActivity;

import base.VoidValue;
import functions.Func1;
import internal.Checks;
import vault.util.VaultUtils;
import app.vault.VaultItem;

public final class EditItemHandler implements Func1 {
    public final VaultFragment fragment;
    public final Context context;

    public EditItemHandler(VaultFragment vaultFragment, Context context) {
        this.fragment = vaultFragment;
        this.context = context;
    }

    @Override
    public final Object call(Object obj) {
        // The item arrives untyped. A non-VaultItem throws ClassCastException, and null fails the
        // parameter check.
        VaultItem vaultItem = (VaultItem) obj;
        Checks.checkParameter(vaultItem, "item");
        int i = EditItemActivity.DEFAULT_CODE;
        // Opens the editor for this item through the fragment.
        Intent intent = VaultUtils.editIntent(this.context, vaultItem);
        this.fragment.startActivity(intent);
        return VoidValue.INSTANCE;
    }
}

package app.devices;

import android.view.View;
import android.widget.PopupMenu;

import base.VoidValue;
import functions.Func2;
import internal.Checks;
import app.vault.VaultItem;

public final class ItemMenuHandler implements Func2 {
    public final VaultFragment fragment;

    public ItemMenuHandler(VaultFragment vaultFragment) {
        this.fragment = vaultFragment;
    }

    /**
     * Takes the anchor view and the item. The popup opens next to the anchor.
     */
    @Override
    public final Object call(Object obj, Object obj2) {
        View view = (View) obj;
        VaultItem vaultItem = (VaultItem) obj2;
        Checks.checkParameter(view, "anchor");
        Checks.checkParameter(vaultItem, "item");
        VaultFragment vaultFragment = this.fragment;
        PopupMenu menu = new PopupMenu(vaultFragment.requireContext(), view);
        // Item ids 1 and 2 are what the click listener gets from getItemId to tell Edit from
        // Delete. The order argument keeps Edit first.
        menu.getMenu().add(0, 1, 0, "Edit");
        menu.getMenu().add(0, 2, 1, "Delete");
        menu.setOnMenuItemClickListener(new ItemMenuClickListener(vaultFragment, vaultItem, 1));
        menu.show();
        return VoidValue.INSTANCE;
    }
}

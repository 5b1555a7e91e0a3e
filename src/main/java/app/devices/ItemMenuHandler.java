/*
 * Builds and shows a popup menu anchored to the tapped view, offering Edit and Delete for one
 * vault item. The choice goes to a DeviceMenuListener built for that item.
 */
package app.devices;

import android.view.View;
import android.widget.PopupMenu;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import app.vault.VaultItem;

public final class ItemMenuHandler implements Function2 {
    public final VaultFragment fragment;

    public ItemMenuHandler(VaultFragment vaultFragment) {
        this.fragment = vaultFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        View view = (View) obj;
        VaultItem vaultItem = (VaultItem) obj2;
        Intrinsics.checkNotNullParameter(view, "anchor");
        Intrinsics.checkNotNullParameter(vaultItem, "item");
        VaultFragment vaultFragment = this.fragment;
        PopupMenu menu = new PopupMenu(vaultFragment.requireContext(), view);
        // Item ids 1 and 2 identify the choices in the listener. The order values 0 and 1 keep
        // Edit above Delete.
        menu.getMenu().add(0, 1, 0, "Edit");
        menu.getMenu().add(0, 2, 1, "Delete");
        menu.setOnMenuItemClickListener(new DeviceMenuListener(vaultFragment, vaultItem, 1));
        menu.show();
        return Unit.INSTANCE;
    }
}

/*
 * Click listener serving two screens, chosen by a kind fixed in the constructor. On the
 * recovery-kit screen it copies the recovery code to the clipboard and shows a short toast. On the
 * devices screen it opens a popup menu anchored to the tapped button. The shared first, view and
 * second fields hold different types per kind, so onClick casts them back by kind, and the
 * constructors and the switch must stay in step.
 */
package app.vault;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import app.devices.DeviceMenuListener;
import app.devices.DevicesFragment;

import au.com.alleza.RecoveryKitActivity;

import vault.util.VaultUtils;

public final class ClickAction implements View.OnClickListener {
    // 0 copies the recovery code, anything else opens a device's menu
    public final int kind;
    public final Object first;
    public final KeyEvent.Callback view;
    public final Object second;

    public ClickAction(RecoveryKitActivity recoveryKitActivity, String str, RecoveryKitActivity recoveryKitActivity2) {
        this.kind = 0;
        this.first = recoveryKitActivity;
        this.second = str;
        this.view = recoveryKitActivity2;
    }

    /**
     * This constructor sets kind 1, but onClick treats every kind other than 0 the same way.
     */
    public ClickAction(DevicesFragment devicesFragment, ImageButton imageButton, DeviceInfo deviceInfo) {
        this.kind = 1;
        this.first = devicesFragment;
        this.view = imageButton;
        this.second = deviceInfo;
    }

    @Override
    public final void onClick(View view) {
        Object obj = this.second;
        KeyEvent.Callback callback = this.view;
        Object obj2 = this.first;
        switch (this.kind) {
            case 0:
                int i = RecoveryKitActivity.NO_FLAGS;
                VaultUtils.copyToClipboard((RecoveryKitActivity) obj2, "Vaultly recovery code", (String) obj);
                // The toast uses the second activity argument as its context; the 0 is
                // Toast.LENGTH_SHORT.
                Toast.makeText((RecoveryKitActivity) callback, "Recovery code copied.", 0).show();
                return;
            default:
                DevicesFragment devicesFragment = (DevicesFragment) obj2;
                ImageButton imageButton = (ImageButton) callback;
                PopupMenu popupMenu = new PopupMenu(devicesFragment.requireContext(), imageButton);
                // Item ids 1 to 4 are what DeviceMenuListener reads from the clicked MenuItem, and
                // the order arguments 0 to 3 list them as Locate, Rename, the toggle and Remove.
                popupMenu.getMenu().add(0, 1, 0, "Locate");
                popupMenu.getMenu().add(0, 2, 1, "Rename");
                Menu menu = popupMenu.getMenu();
                DeviceInfo deviceInfo = (DeviceInfo) obj;
                // The toggle label follows the device's state: a disabled device offers Enable, an
                // enabled one offers Disable.
                menu.add(0, 3, 2, deviceInfo.disabled ? "Enable" : "Disable");
                popupMenu.getMenu().add(0, 4, 3, "Remove");
                popupMenu.setOnMenuItemClickListener(new DeviceMenuListener(devicesFragment, deviceInfo, 0));
                popupMenu.show();
                return;
        }
    }
}

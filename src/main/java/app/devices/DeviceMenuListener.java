/*
 * Handles a popup menu choice for either a device row or a login row, as kind decides, and acts on
 * the fragment and item given at construction. Device choices open the location screen, a rename
 * dialog, an update coroutine or a remove confirmation. Login choices open the edit screen or a
 * delete confirmation. Server work goes to dialog click listeners or to coroutines in the
 * fragment's view lifecycle scope. Device actions 3 and 4 do nothing when the stored token is
 * null.
 */
package app.devices;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import app.vault.ConfirmClickListener;
import app.vault.DeviceInfo;
import app.vault.VaultItem;
import app.vault.VaultStore;

import au.com.alleza.DeviceLocationActivity;

import androidx.fragment.app.Fragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import vault.util.VaultUtils;

public final class DeviceMenuListener implements PopupMenu.OnMenuItemClickListener {
   public final Fragment host;
   /**
    * This is a DeviceInfo when kind is 0 and a VaultItem otherwise; the casts below throw
    * ClassCastException if the type does not match.
    */
   public final Object item;
   public final int kind;

   @Override
   public final boolean onMenuItemClick(MenuItem menuItem) {
      boolean result = true;
      // kind 0 handles the device menu, any other kind the login menu
      switch (kind) {

         case 0:
         {
            int id = menuItem.getItemId();
            DeviceInfo device = (DeviceInfo) item;
            DevicesFragment fragment = (DevicesFragment)host;

            switch (id) {
               case 1:
               {
                  Context context = fragment.requireContext();
                  Intent intent = new Intent(context, DeviceLocationActivity.class);
                  // The location screen gets the device id and name through these extras.
                  intent.putExtra("device_id", device.id);
                  intent.putExtra("device_name", device.name);
                  fragment.startActivity(intent);
                  break;
               }

               case 2:
               {
                  Context context = fragment.requireContext();
                  EditText input = new EditText(context);
                  // The field starts out holding the current name.
                  input.setText((CharSequence)device.name);
                  input.setTextColor(AppColors.CREAM);
                  input.setHintTextColor(AppColors.SUBTLE_TEXT);
                  input.setPadding(
                     VaultUtils.dpToPx(context, 18),
                     VaultUtils.dpToPx(context, 8),
                     VaultUtils.dpToPx(context, 18),
                     VaultUtils.dpToPx(context, 8)
                  );
                  MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(context);
                  dialog.P.mTitle = "Rename device";
                  dialog.P.mView = input;
                  dialog.setNegativeButton("Cancel", null);
                  // Save hands the field, fragment, context and device to
                  // RenameDeviceClickListener, which reads the field only when the button is
                  // pressed.
                  dialog.setPositiveButton("Save", new RenameDeviceClickListener(input, fragment, context, device));
                  dialog.show();
                  break;
               }

               case 3:
               {
                  VaultStore prefs = fragment.prefs;
                  // prefs is checked like an uninitialized late property: reading it before it is
                  // set throws instead of returning null.
                  if(prefs == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("prefs");
                     throw null;
                  }

                  String token = prefs.getDeviceToken();
                  // With no stored token nothing is launched, and the menu still reports the click
                  // as handled.
                  if (token != null) {
                     LifecycleOwner owner = fragment.getViewLifecycleOwner();
                     LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(owner);
                     // The coroutine runs in the view lifecycle scope, so it is cancelled when the
                     // fragment's view is destroyed.
                     BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, cont) -> UpdateDeviceCoroutineKt.UpdateDeviceCoroutine(token, device, fragment, cont));
                  }
                  break;
               }

               case 4:
               {
                  VaultStore prefs = fragment.prefs;
                  if(prefs == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("prefs");
                     throw null;
                  }

                  String token = prefs.getDeviceToken();
                  if(token != null) {
                     Context context = fragment.requireContext();
                     MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(context);
                     dialog.P.mTitle = "Remove this device?";
                     dialog.P.mMessage = device.name.concat(" will be removed from the account list.");
                     dialog.setNegativeButton("Cancel", null);
                     // Removal happens only if the user confirms; Cancel has no listener and just
                     // closes the dialog.
                     dialog.setPositiveButton("Remove", new ConfirmClickListener(fragment, token, device, 2));
                     dialog.show();
                  }
                  break;
               }

               default:
               {
                  // Returning false tells the popup menu this click was not consumed; unknown ids
                  // in the login menu do the same.
                  result = false;
               }
            }
            break;
         }

         default:
         {
            int id = menuItem.getItemId();
            VaultFragment fragment = (VaultFragment)host;
            VaultItem login = (VaultItem) item;

            switch(id) {
               case 1: {
                  Context context = fragment.requireContext();
                  // Opens the edit screen that createEditItemIntent builds for this login.
                  fragment.startActivity(VaultUtils.createEditItemIntent(context, login));
                  break;
               }

               case 2: {
                  MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(fragment.requireContext());
                  dialog.P.mTitle = "Delete login";
                  dialog.P.mMessage = "Delete “" + login.title + "”? It will be removed from synced devices.";
                  dialog.setNegativeButton("Cancel", null);
                  // Deletion only happens through the Delete button's listener; Cancel just closes
                  // the dialog.
                  dialog.setPositiveButton("Delete", new ActionClickListener(fragment, 2, login));
                  dialog.show();
                  break;
               }

               default: {
                  result = false;
               }
            }
         }
      }

      return result;
   }

   public DeviceMenuListener(Fragment host, Object item, int kind) {
      this.kind = kind;
      this.host = host;
      this.item = item;
   }
}

/*
 * Runs when the rename dialog's Save button is pressed. It reads and trims the field, and if the
 * name is not blank and a device token exists, launches renameDevice in the fragment's view
 * lifecycle scope.
 */
package app.devices;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import app.vault.DeviceInfo;
import app.vault.VaultStore;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class RenameDeviceClickListener implements DialogInterface.OnClickListener {
   public final Context context;
   public final EditText input;
   public final DevicesFragment fragment;
   public final DeviceInfo device;

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Null text at any step ends up as an empty string, which the blank check below rejects.
      Editable editable = this.input.getText();
      CharSequence trimmed = null;
      String raw;
      if (editable != null) {
         raw = editable.toString();
      } else {
         raw = null;
      }

      if (raw != null) {
         // Trimming turns "  Office PC  " into "Office PC"; a field of only spaces becomes empty,
         // and nothing is sent.
         trimmed = StringsKt.trim(raw);
      }

      String name;
      if (trimmed != null) {
         name = trimmed.toString();
      } else {
         name = null;
      }

      if (name == null) {
         name = "";
      }

      if (!StringsKt.isBlank(name)) {
         DevicesFragment fragment = this.fragment;
         VaultStore prefs = fragment.prefs;
         if(prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
         }

         String token = prefs.getDeviceToken();
         if(token != null) {
            // getViewLifecycleOwner throws if the fragment has no view, and the launched work is
            // cancelled when the view is destroyed.
            LifecycleOwner owner = fragment.getViewLifecycleOwner();
            LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(owner);
            // A final copy for the lambda, since name is reassigned above.
            String newName = name;
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, cont) -> RenameDeviceKt.renameDevice(fragment, token, context, device, newName, cont));
         }
      }
   }

   public RenameDeviceClickListener(EditText input, DevicesFragment fragment, Context context, DeviceInfo device) {
      this.input = input;
      this.fragment = fragment;
      this.context = context;
      this.device = device;
   }
}

/*
 * Zero-argument action bound to the devices fragment, where kind picks what runs. Kind 0 switches
 * the main activity's tab. Kind 1 either opens pairing or starts creating a link code. Any other
 * kind asks the user to confirm deactivating the other devices. Each branch returns Unit, as a
 * Kotlin function value expects.
 */
package app.devices;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import app.vault.ConfirmClickListener;
import app.vault.VaultStore;

import au.com.alleza.MainActivity;
import au.com.alleza.PairDeviceActivity;

import androidx.fragment.app.FragmentActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DevicesScreenAction implements Function0 {
   public final DevicesFragment fragment;
   public final int kind;

   @Override
   public final Object invoke() {
      VaultStore prefs;
      // The default label comes before case 0, but Java still matches case 0 by value, so only
      // kinds other than 0 and 1 reach the deactivate dialog.
      switch (kind) {
         case 1:
         {
            prefs = fragment.prefs;
            if (prefs == null) {
               Intrinsics.throwUninitializedPropertyAccessException("prefs");
               throw null;
            }

            // A null token opens PairDeviceActivity; otherwise the token is read again and a
            // link-code coroutine is launched with it.
            if (prefs.getDeviceToken() == null) {
               Context context = fragment.requireContext();
               fragment.startActivity(new Intent(context, PairDeviceActivity.class));
            } else {
               prefs = fragment.prefs;
               if (prefs == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("prefs");
                  throw null;
               }

               // Read again and null-checked because the value above was not kept; if it is null
               // by now, nothing happens.
               String token = prefs.getDeviceToken();
               if (token != null) {
                  Context context = fragment.requireContext();
                  LifecycleOwner owner = fragment.getViewLifecycleOwner();
                  LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(owner);
                  // The context is taken before launch and handed to the coroutine along with the
                  // fragment and the token.
                  BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, cont) -> CreateLinkCodeCoroutineKt.CreateLinkCodeCoroutine(fragment, context, token, cont));
               }
            }

            return Unit.INSTANCE;
         }

         default:
         {
            prefs = fragment.prefs;
            if (prefs == null) {
               Intrinsics.throwUninitializedPropertyAccessException("prefs");
               throw null;
            }

            String token;
            token = prefs.getDeviceToken();
            // With no token no dialog is shown, and the action does nothing.
            if (token != null) {
               Context context = fragment.requireContext();
               MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
               builder.P.mTitle = "Deactivate other devices?";
               builder.P.mMessage = "Every other phone and computer will be signed out. This device stays active. You can re-enable another device from this screen.";
               builder.setNegativeButton("Cancel", null);
               // Deactivation runs only from the confirm listener, which gets the fragment,
               // context and token.
               builder.setPositiveButton("Deactivate", new ConfirmClickListener(fragment, context, token));
               builder.show();
            }

            return Unit.INSTANCE;
         }

         case 0:
         {
            FragmentActivity activity = fragment.requireActivity();
            MainActivity main = null;
            // If the host activity is not a MainActivity, the tab switch is skipped.
            if (activity instanceof MainActivity) {
               main = (MainActivity) activity;
            }

            if (main != null) {
               main.selectTab(2131296587);
            }
            return Unit.INSTANCE;
         }
      }
   }

   public DevicesScreenAction(DevicesFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }
}

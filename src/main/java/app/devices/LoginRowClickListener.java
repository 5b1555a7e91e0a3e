/*
 * Click handler for one login row: kind 0 sends the login to the adapter's row listener, and any
 * other kind sends the clicked view and the login to its action listener.
 */
package app.devices;

import android.view.View;

import app.vault.VaultItem;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class LoginRowClickListener implements View.OnClickListener {
   public final LoginListAdapter adapter;
   public final VaultItem login;
   public final int kind;

   @Override
   public final void onClick(View v) {
      switch (kind) {

         case 0:
         {
            adapter.listener.invoke(login);
            return;
         }

         default:
         {
            Function2 action = adapter.actionListener;
            // A null view throws a NullPointerException here instead of reaching the action
            // listener.
            Intrinsics.checkNotNull(v);
            action.invoke(v, login);
            return;
         }
      }
   }

    public LoginRowClickListener(LoginListAdapter adapter, VaultItem login, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.login = login;
    }
}

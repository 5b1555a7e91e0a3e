/*
 * Runs one of the edit screen's actions, picked by the integer code given at construction, when
 * invoked as a no-argument Kotlin function. Codes 0 and 1 close the activity. Any other code reads
 * and trims the form fields, checks for a title and an unlocked vault, builds a VaultItem and
 * launches SaveLoginKt.saveLogin on the activity's lifecycle scope. The activity's unusedFlag is
 * shared state: it is set once a save is launched, and while it is set every later save invocation
 * returns at once.
 */
package app.vault;

import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import au.com.alleza.EditItemActivity;

import java.util.UUID;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class EditItemAction implements Function0 {
   /**
    * Selects the branch in invoke: 0 and 1 finish the activity, every other value saves.
    */
   public final int action;
   public final EditItemActivity activity;

   public EditItemAction(EditItemActivity editItemActivity, int i) {
      this.action = i;
      this.activity = editItemActivity;
   }

   @Override
   public final Object invoke() {
      EditItemActivity editItemActivity = this.activity;
      switch(action) {
      case 0: {
         final int i = EditItemActivity.DEFAULT_CODE;
         editItemActivity.finish();
         return Unit.INSTANCE;
      }
      case 1: {
         final int i = EditItemActivity.DEFAULT_CODE;
         editItemActivity.finish();
         return Unit.INSTANCE;
      }
      default:
         // The flag is set further down just before the save coroutine starts, so a second tap
         // while a save is pending does nothing.
         if (editItemActivity.unusedFlag) {
            return Unit.INSTANCE;
         }
         // The form fields are lateinit properties, so reading one before it has been assigned
         // throws UninitializedPropertyAccessException rather than failing later with a null
         // pointer.
         EditText editableField = editItemActivity.titleField;
         if (editableField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("titleField");
            throw null;
         }
         Editable editable = editableField.getText();
         String string = editable != null ? editable.toString() : null;
         // A title of only whitespace trims to an empty string and is rejected below.
         String title = string != null ? StringsKt.trim((CharSequence) string).toString() : null;
         if (title == null) {
            title = "";
         }
         // The error is shown on the field and the method returns before the flag is set, so the
         // user can correct the title and try again.
         if (title.length() == 0) {
            TextView textView = editItemActivity.titleField;
            if (textView != null) {
               textView.setError("A title is required.");
               return Unit.INSTANCE;
            }
            Intrinsics.throwUninitializedPropertyAccessException("titleField");
            throw null;
         }
         final VaultStore vaultStore = new VaultStore(editItemActivity, 1);
         String deviceToken = vaultStore.getDeviceToken();
         final byte[] vaultKey = VaultSession.vaultKey;
         // Saving needs both the device token from VaultStore and the in-memory vault key. If
         // either is missing, a long toast (duration 1) is shown and nothing is saved, again
         // without setting the flag.
         if (deviceToken == null || vaultKey == null) {
            Toast.makeText(editItemActivity, "Unlock the vault first.", 1).show();
            return Unit.INSTANCE;
         }
         editItemActivity.unusedFlag = true; // stops double save
         // Captures the session generation at click time, so saveLogin receives that value rather
         // than one read when the coroutine runs; a lockVault in between moves
         // VaultSession.generation past it.
         final long gen = VaultSession.generation;
         String accountId = editItemActivity.entryId;
         final String entryId;
         // A null entryId marks a new item, which gets a random UUID as its id.
         if (accountId == null) {
            accountId = UUID.randomUUID().toString();
            Intrinsics.checkNotNullExpressionValue(accountId, "toString(...)");
         }
         entryId = accountId;
         final int version = editItemActivity.entryVersion;
         // Tests the activity's entryId, not the local id, so a freshly generated UUID still
         // starts at version 1. An existing entry at version 3 is saved as version 4.
         final int version2 = editItemActivity.entryId != null ? version + 1 : 1;
         final String entryType = editItemActivity.entryType;
         EditText editableField2 = editItemActivity.usernameField;
         if (editableField2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("usernameField");
            throw null;
         } else {
            Editable editable2 = editableField2.getText();
            String string2 = editable2 != null ? editable2.toString() : null;
            String username = string2 != null ? StringsKt.trim((CharSequence) string2).toString() : null;
            if (username == null) {
               username = "";
            }
            EditText editableField3 = editItemActivity.passwordField;
            if (editableField3 == null) {
               Intrinsics.throwUninitializedPropertyAccessException("passwordField");
               throw null;
            } else {
               Editable editable3 = editableField3.getText();
               String string3 = editable3 != null ? editable3.toString() : null;
               // The password is kept exactly as typed, without trimming, so leading and trailing
               // spaces survive.
               String password = string3 != null ? string3 : "";
               EditText editableField4 = editItemActivity.websiteField;
               if (editableField4 == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("websiteField");
                  throw null;
               } else {
                  Editable editable4 = editableField4.getText();
                  String string4 = editable4 != null ? editable4.toString() : null;
                  String url = string4 != null ? StringsKt.trim((CharSequence) string4).toString() : null;
                  if (url == null) {
                     url = "";
                  }
                  EditText editableField5 = editItemActivity.notesField;
                  if (editableField5 == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("notesField");
                     throw null;
                  } else {
                     Editable editable5 = editableField5.getText();
                     String string5 = editable5 != null ? editable5.toString() : null;
                     String notes = string5 != null ? StringsKt.trim((CharSequence) string5).toString() : null;
                     if (notes == null) {
                        notes = "";
                     }
                     EditText textView2 = editItemActivity.folderField;
                     if (textView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("folderField");
                        throw null;
                     } else {
                        Editable editable6 = textView2.getText();
                        String string6 = editable6 != null ? editable6.toString() : null;
                        String folder = string6 != null ? StringsKt.trim((CharSequence) string6).toString() : null;
                        if (folder == null) {
                           folder = "";
                        }
                        // An empty or whitespace-only folder falls back to "Firm".
                        if (StringsKt.isBlank(folder)) {
                           folder = "Firm";
                        }
                        final VaultItem item = new VaultItem(entryId, entryType, title, username, password, url, notes, version2, folder);
                        // The save runs on the activity's lifecycle scope, so it is cancelled if
                        // the activity is destroyed. The key, token, generation and item are
                        // passed as they were at click time.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(editItemActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> SaveLoginKt.saveLogin(editItemActivity, version2, gen, vaultKey, entryId, deviceToken, item, cont));
                        return Unit.INSTANCE;
                     }
                  }
               }
            }
         }
      }
   }
}

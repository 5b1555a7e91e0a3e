/*
 * Holds one vault entry as an immutable value of nine fields and renders part of it as JSON.
 * toJson writes type, title, username, password, url, notes and folder, leaving out id and
 * version. equals and hashCode both cover all nine fields, so two items are equal only when every
 * field matches.
 */
package app.vault;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class VaultItem {
   @NotNull
   public final String id;
   @NotNull
   public final String type;
   @NotNull
   public final String title;
   @NotNull
   public final String username;
   @NotNull
   public final String password;
   @NotNull
   public final String url;
   @NotNull
   public final String notes;
   public final int version;
   @NotNull
   public final String folder;

   public VaultItem(@NotNull String id, @NotNull String type, @NotNull String title, @NotNull String username, @NotNull String password, @NotNull String url, @NotNull String notes, int version, @NotNull String folder) {
      // Only type is null-checked here; the other reference arguments are stored as given.
      Intrinsics.checkNotNullParameter(type, "type");
      this.id = id;
      this.type = type;
      this.title = title;
      this.username = username;
      this.password = password;
      this.url = url;
      this.notes = notes;
      this.version = version;
      this.folder = folder;
   }

   @NotNull
   public final String toJson() {
      try {
         // Keys appear in the order of the put calls. JSONObject.put declares the checked
         // JSONException, which sneakyThrow rethrows unwrapped.
         JSONObject json = (new JSONObject()).put("type", this.type).put("title", this.title).put("username", this.username).put("password", this.password).put("url", this.url).put("notes", this.notes).put("folder", this.folder);
         String jsonString = json.toString();
         Intrinsics.checkNotNullExpressionValue(jsonString, "toString(...)");
         return jsonString;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @NotNull
   @Override
   public final String toString() {
      return "VaultItem(id=" + this.id + ", type=" + this.type + ", title=" + this.title + ", username=" + this.username + ", password=" + this.password + ", url=" + this.url + ", notes=" + this.notes + ", version=" + this.version + ", folder=" + this.folder + ")";
   }

   @Override
   public final int hashCode() {
      // Folds the nine field hashes with multiplier 31 in declaration order, covering the same
      // fields equals compares so equal items hash alike.
      int result = (((((((this.id.hashCode() * 31 + this.type.hashCode()) * 31 + this.title.hashCode()) * 31 + this.username.hashCode()) * 31 + this.password.hashCode()) * 31 + this.url.hashCode()) * 31 + this.notes.hashCode()) * 31 + Integer.hashCode(this.version)) * 31 + this.folder.hashCode();
      return result;
   }

   @Override
   public final boolean equals(@Nullable Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof VaultItem)) {
         return false;
      } else {
         VaultItem otherItem = (VaultItem)other;
         if (!Intrinsics.areEqual(this.id, otherItem.id)) {
            return false;
         } else if (!Intrinsics.areEqual(this.type, otherItem.type)) {
            return false;
         } else if (!Intrinsics.areEqual(this.title, otherItem.title)) {
            return false;
         } else if (!Intrinsics.areEqual(this.username, otherItem.username)) {
            return false;
         } else if (!Intrinsics.areEqual(this.password, otherItem.password)) {
            return false;
         } else if (!Intrinsics.areEqual(this.url, otherItem.url)) {
            return false;
         } else if (!Intrinsics.areEqual(this.notes, otherItem.notes)) {
            return false;
         } else if (this.version != otherItem.version) {
            return false;
         } else {
            return Intrinsics.areEqual(this.folder, otherItem.folder);
         }
      }
   }

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Always throws; the return type exists only so the call can be written after throw.
      throw (T) thrown;
   }
}

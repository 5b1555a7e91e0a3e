/*
 * Keeps direct references to one login row and its icon, title, subtitle and action button, so
 * each bind can set them without searching the row.
 */
package app.devices;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of one login row, built by LoginListAdapter.onCreateViewHolder and filled on each bind.
 */
public final class LoginViewHolder extends RecyclerView.ViewHolder {
   public final LinearLayout row;
   public final ImageView icon;
   public final TextView title;
   public final TextView subtitle;
   public final ImageButton actionButton;

   public LoginViewHolder(LinearLayout row, ImageView icon, TextView title, TextView subtitle, ImageButton actionButton) {
      // The row goes to super, making it the item view that RecyclerView attaches and recycles.
      super(row);
      this.row = row;
      this.icon = icon;
      this.title = title;
      this.subtitle = subtitle;
      this.actionButton = actionButton;
   }
}

/*
 * RecyclerView adapter that shows the logins held in items as rows built in code, each with an
 * icon badge, a title and subtitle column and an action button. onCreateViewHolder builds the
 * empty row views, and onBindViewHolder fills them from one VaultItem. It also attaches
 * LoginRowClickListener instances, which send row taps to listener and button taps to
 * actionListener. Nothing here adds to items, so whatever fills it must also notify the adapter.
 */
package app.devices;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import app.vault.VaultItem;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import au.com.alleza.R;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import vault.util.VaultUtils;

public final class LoginListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   public final Function1 listener;
   public final Function2 actionListener;
   /**
    * Backs getItemCount and onBindViewHolder; adapter positions index straight into it.
    */
   public final ArrayList items;

   @Override
   public final int getItemCount() {
      return this.items.size();
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      LoginViewHolder holder = (LoginViewHolder)viewHolder;
      VaultItem item = (VaultItem)this.items.get(position);
      holder.title.setText((CharSequence)item.title);
      // The subtitle prefers the username and falls back to the url when the username is blank; if
      // that is blank too, "No username" shows. A username of only spaces with an empty url gives
      // "No username".
      String value = StringsKt.isBlank(item.username) ? item.url : item.username;
      String text;
      if (StringsKt.isBlank(value)) {
         text = "No username";
      } else {
         text = value;
      }

      holder.subtitle.setText((CharSequence)text);
      // Pick the row icon from keywords in the title and url
      int icon;
      // The title and url are joined with a space and lowercased in the root locale, so the
      // keyword checks ignore case whatever the device language.
      String lower = (item.title + " " + item.url).toLowerCase(Locale.ROOT);
      Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
      // Checks run in order by plain substring, and the first matching pair wins. A title "Court
      // docs" contains "doc", so it gets the doc/sign icon, not the portal/court one, and "design"
      // also matches "sign". Text that matches no pair gets the default icon.
      if (!StringsKt.contains(lower, "mail", false) && !StringsKt.contains(lower, "sogo", false)) {
         if (!StringsKt.contains(lower, "doc", false) && !StringsKt.contains(lower, "sign", false)) {
            if (!StringsKt.contains(lower, "portal", false) && !StringsKt.contains(lower, "court", false)) {
               icon = 2131230895;
            } else {
               icon = 2131230886;
            }
         } else {
            icon = 2131230888;
         }
      } else {
         icon = 2131230906;
      }

      holder.icon.setImageResource(icon);
      // New listeners are made on each bind so they hold this item; setting them replaces whatever
      // a recycled holder had for its previous item.
      LoginRowClickListener clickListener = new LoginRowClickListener(this, item, 0);
      holder.row.setOnClickListener(clickListener);
      clickListener = new LoginRowClickListener(this, item, 1);
      holder.actionButton.setOnClickListener(clickListener);
   }

   public LoginListAdapter(Function1 listener, Function2 actionListener) {
      this.listener = listener;
      this.actionListener = actionListener;
      this.items = new ArrayList();
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      Context context = parent.getContext();
      LinearLayout row = new LinearLayout(context);
      row.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
      row.setOrientation(0);
      row.setGravity(16);
      Intrinsics.checkNotNull(context);
      row.setPadding(
         VaultUtils.dpToPx(context, 2),
         VaultUtils.dpToPx(context, 11),
         VaultUtils.dpToPx(context, 2),
         VaultUtils.dpToPx(context, 11)
      );
      row.setClickable(true);
      row.setFocusable(true);
      row.setBackground(ContextCompat.getDrawable(context, android.R.drawable.list_selector_background));
      LinearLayout iconBadge = new LinearLayout(context);
      iconBadge.setOrientation(1);
      iconBadge.setGravity(17);
      iconBadge.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_icon_badge));
      iconBadge.setLayoutParams(new LinearLayout.LayoutParams(
         VaultUtils.dpToPx(context, 42),
         VaultUtils.dpToPx(context, 42)
      ));
      ImageView icon = new ImageView(context);
      icon.setImageTintList(ColorStateList.valueOf(AppColors.GOLD));
      icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
      icon.setLayoutParams(new LinearLayout.LayoutParams(
         VaultUtils.dpToPx(context, 22),
         VaultUtils.dpToPx(context, 22)
      ));
      iconBadge.addView(icon);
      row.addView(iconBadge);
      LinearLayout textColumn = new LinearLayout(context);
      textColumn.setOrientation(1);
      // Zero width with weight 1 lets the text column take all the width left between the badge
      // and the button.
      LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, -2);
      columnParams.weight = 1.0F;
      columnParams.setMarginStart(VaultUtils.dpToPx(context, 12));
      textColumn.setLayoutParams(columnParams);
      TextView title = new TextView(context);
      // The title and subtitle are one line each and end in an ellipsis when too long.
      title.setMaxLines(1);
      title.setEllipsize(TextUtils.TruncateAt.END);
      title.setTextSize(16.0F);
      title.setTextColor(AppColors.CREAM);
      title.setTypeface(title.getTypeface(), 1);
      title.setIncludeFontPadding(false);
      TextView subtitle = new TextView(context);
      subtitle.setMaxLines(1);
      subtitle.setEllipsize(TextUtils.TruncateAt.END);
      subtitle.setTextSize(12.0F);
      int muted = AppColors.MUTED_TEXT;
      subtitle.setTextColor(muted);
      subtitle.setIncludeFontPadding(false);
      LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(-2, -2);
      subtitleParams.topMargin = VaultUtils.dpToPx(context, 2);
      subtitle.setLayoutParams(subtitleParams);
      textColumn.addView(title);
      textColumn.addView(subtitle);
      row.addView(textColumn);
      ImageButton actionButton = new ImageButton(context);
      actionButton.setImageResource(2131230908);
      actionButton.setImageTintList(ColorStateList.valueOf(muted));
      actionButton.setBackground(null);
      // The button shows only an icon, so this description is what accessibility services
      // announce.
      actionButton.setContentDescription((CharSequence)"Login actions");
      actionButton.setPadding(
         VaultUtils.dpToPx(context, 8),
         VaultUtils.dpToPx(context, 8),
         VaultUtils.dpToPx(context, 8),
         VaultUtils.dpToPx(context, 8)
      );
      row.addView(actionButton, new LinearLayout.LayoutParams(
         VaultUtils.dpToPx(context, 40),
         VaultUtils.dpToPx(context, 40)
      ));
      // The holder keeps direct references to the parts that binding changes, so binding needs no
      // view lookups.
      return new LoginViewHolder(row, icon, title, subtitle, actionButton);
   }
}

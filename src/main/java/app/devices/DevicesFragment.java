/*
 * Shows the devices screen: a card for the current phone, a list of the account's other linked
 * devices, and buttons to pair, approve a browser sign-in and deactivate other devices.
 * onCreateView builds the fixed layout and stores its containers and buttons in fields. onResume
 * then calls refreshDevices, which either shows the unpaired state or shows a loading placeholder
 * and launches loadDevices with the stored device token. renderDeviceList and showThisDevice clear
 * their container before rebuilding it, so they can be called again with fresh data. The view
 * fields must be set by onCreateView before any of these methods run.
 */
package app.devices;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import vault.util.VaultUtils;
import app.vault.ActionRunner;
import app.vault.ClickAction;
import app.vault.DeviceInfo;
import app.vault.RecoverVaultAction;
import app.vault.VaultStore;
import au.com.alleza.R;

public final class DevicesFragment
extends Fragment {
    /**
     * These fields are assigned only in onCreateView and are read by the refresh and render
     * methods, so those methods depend on the view having been created.
     */
    public LinearLayout thisDeviceContainer;
    public LinearLayout listContainer;
    public TextView listHeading;
    public MaterialButton pairButton;
    public MaterialButton approveButton;
    public MaterialButton deactivateButton;
    public VaultStore prefs;

    /**
     * Takes the fragment explicitly, and list must hold DeviceInfo objects. The entry flagged
     * isCurrent is dropped because this phone has its own card from showThisDevice.
     */
    public static final void renderDeviceList(DevicesFragment devicesFragment, List list) {
        Context context = devicesFragment.requireContext();
        ViewGroup container = devicesFragment.listContainer;
        // Clearing first removes the loading placeholder or the previous render, so repeated calls
        // don't stack rows.
        container.removeAllViews();
        ArrayList others = new ArrayList<>();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (((DeviceInfo) item).isCurrent) continue;
            others.add(item);
        }
        View deactivate = devicesFragment.deactivateButton;
        // 8 is View.GONE and 0 is View.VISIBLE. The deactivate button appears only when at least
        // one other device is not disabled; for example, two other devices that are both disabled
        // keep it hidden.
        int visibility = 8;
        if (!others.isEmpty()) {
            for (Object item : others) {
                if (((DeviceInfo) item).disabled) continue;
                visibility = 0;
                break;
            }
        }
        deactivate.setVisibility(visibility);
        TextView heading = devicesFragment.listHeading;
        // The count excludes the current device, so a list of three entries, one of them current,
        // shows "Your Devices (2)".
        heading.setText("Your Devices (" + others.size() + ')');
        // With no other devices, a single muted hint replaces the rows and the method returns
        // early; the heading still reads "(0)".
        if (others.isEmpty()) {
            ViewGroup emptyContainer = devicesFragment.listContainer;
            View emptyLabel = VaultUtils.createLabel(context, "No other devices are linked to this account.", 14.0f, AppColors.MUTED_TEXT, 24);
            LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(-1, -2);
            emptyParams.topMargin = VaultUtils.dpToPx(context, 6);
            emptyParams.bottomMargin = VaultUtils.dpToPx(context, 8);
            emptyLabel.setLayoutParams(emptyParams);
            emptyContainer.addView(emptyLabel);
            return;
        }
        int size = others.size();
        int index = 0;
        int position = 0;
        // Walks the filtered list with a running index, which is used only to decide where
        // dividers go.
        while (position < size) {
            Object item = others.get(position);
            position++;
            int nextIndex = index + 1;
            // index goes negative only after int overflow, in which case the loop stops with
            // ArithmeticException.
            if (index < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            DeviceInfo device = (DeviceInfo) item;
            ViewGroup rowContainer = devicesFragment.listContainer;
            Context rowContext = devicesFragment.requireContext();
            LinearLayout row = new LinearLayout(rowContext);
            // Orientation 0 is horizontal and gravity 16 centres children vertically. Each row
            // holds the icon badge, then the details column, then the action button.
            row.setOrientation(0);
            row.setGravity(16);
            row.setPadding(VaultUtils.dpToPx(rowContext, 4), VaultUtils.dpToPx(rowContext, 14), VaultUtils.dpToPx(rowContext, 2), VaultUtils.dpToPx(rowContext, 14));
            LinearLayout iconBox = new LinearLayout(rowContext);
            iconBox.setOrientation(1);
            iconBox.setGravity(17);
            iconBox.setBackground(ContextCompat.getDrawable(rowContext, R.drawable.bg_icon_badge));
            iconBox.setLayoutParams(new LinearLayout.LayoutParams(VaultUtils.dpToPx(rowContext, 42), VaultUtils.dpToPx(rowContext, 42)));
            boolean isPhone = StringsKt.contains(device.name, "phone", true);
            String name = device.name;
            // A name containing "phone" or either of the two other words checked, matched
            // case-insensitively, gets the phone icon; any other name gets the generic devices
            // icon.
            int iconRes = !isPhone && !StringsKt.contains(name, "pixel", true) && !StringsKt.contains(name, "samsung", true) ? R.drawable.ic_devices : R.drawable.ic_phone;
            int cream = AppColors.CREAM;
            iconBox.addView(VaultUtils.createIcon(rowContext, iconRes, 23, cream));
            row.addView(iconBox);
            LinearLayout details = new LinearLayout(rowContext);
            details.setOrientation(1);
            // Width 0 with weight 1 lets the details column take whatever width the fixed 42dp
            // badge and 40dp button leave.
            ViewGroup.MarginLayoutParams detailParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            detailParams.setMarginStart(VaultUtils.dpToPx(rowContext, 12));
            details.setLayoutParams(detailParams);
            details.addView(VaultUtils.createLabel(rowContext, name, 16.0f, cream, 16));
            String lastSeen = device.lastSeen;
            String status;
            // A blank or empty lastSeen skips parsing entirely.
            if (StringsKt.isBlank(lastSeen)) {
                status = "Last seen unknown";
            } else {
                try {
                    Instant instant = Instant.parse(lastSeen);
                    // Whole minutes elapsed since lastSeen, truncated by long division. A
                    // timestamp in the future gives a negative count, which falls under 1 and
                    // reads "just now".
                    long minutes = (System.currentTimeMillis() - instant.toEpochMilli()) / 60000;
                    // Buckets by age: 45 gives "45 min ago", 90 gives "1 hr ago" because 90 / 60
                    // is 1, 1500 gives "yesterday", and 2880 or more shows the formatted date and
                    // time.
                    status = minutes < 1L ? "Last seen just now" : (minutes < 60L ? "Last seen " + minutes + " min ago" : (minutes < 1440L ? "Last seen " + minutes / 60 + " hr ago" : (minutes < 2880L ? "Last seen yesterday" : "Last seen ".concat(VaultUtils.formatDateTime(lastSeen)))));
                }
                catch (Exception exception) {
                    // Any value Instant.parse rejects is shown raw: "T" becomes a space and the
                    // text is cut to 16 characters, so a value shaped YYYY-MM-DDTHH:MM:SS... shows
                    // its date plus hours and minutes.
                    status = "Last seen ".concat(StringsKt.take(lastSeen.replace("T", " "), 16));
                }
            }
            int muted = AppColors.MUTED_TEXT;
            View seenLabel = VaultUtils.createLabel(rowContext, status, 12.0f, muted, 24);
            LinearLayout.LayoutParams seenParams = new LinearLayout.LayoutParams(-2, -2);
            seenParams.topMargin = VaultUtils.dpToPx(rowContext, 2);
            seenLabel.setLayoutParams(seenParams);
            details.addView(seenLabel);
            row.addView(details);
            ImageButton actionButton = new ImageButton(rowContext);
            actionButton.setImageResource(2131230908);
            actionButton.setImageTintList(ColorStateList.valueOf(muted));
            actionButton.setBackground(null);
            actionButton.setContentDescription("Device actions");
            actionButton.setPadding(VaultUtils.dpToPx(rowContext, 8), VaultUtils.dpToPx(rowContext, 8), VaultUtils.dpToPx(rowContext, 8), VaultUtils.dpToPx(rowContext, 8));
            actionButton.setLayoutParams(new LinearLayout.LayoutParams(VaultUtils.dpToPx(rowContext, 40), VaultUtils.dpToPx(rowContext, 40)));
            // Each row's button gets its own listener, which holds the fragment, that button and
            // that row's device.
            actionButton.setOnClickListener(new ClickAction(devicesFragment, actionButton, device));
            row.addView(actionButton);
            rowContainer.addView(row);
            // getLastIndex is size - 1, so with three devices, dividers follow rows 0 and 1 but
            // not row 2.
            if (index != CollectionsKt.getLastIndex(others)) {
                ViewGroup dividerContainer = devicesFragment.listContainer;
                View divider = new View(context);
                divider.setBackgroundColor(AppColors.SLATE_BORDER);
                divider.setLayoutParams(new LinearLayout.LayoutParams(-1, VaultUtils.dpToPx(context, 1)));
                dividerContainer.addView(divider);
            }
            index = nextIndex;
        }
    }

    @Override
    public final void onResume() {
        // Setting mCalled in place of calling super.onResume() satisfies the Fragment check that
        // throws when an override skips the super call.
        this.mCalled = true;
        // Reloads on every resume, so the list reflects the server's state each time the screen
        // returns to the foreground.
        this.refreshDevices();
    }

    /** True while the fragment is attached and its view exists, so background work may update it. */
    public final boolean isAlive() {
        return isAdded() && getView() != null;
    }

    public final void refreshDevices() {
        Context context = this.requireContext();
        VaultStore store = this.prefs;
        String token = store.getDeviceToken();
        // No stored device token means this phone is not paired. The card then shows "Not paired",
        // the list shows a hint, and the approve and deactivate buttons are hidden (8 is
        // View.GONE).
        if (token == null) {
            this.showThisDevice(false, false, null);
            this.listHeading.setText("Your Devices");
            this.listContainer.removeAllViews();
            this.listContainer.addView(VaultUtils.createLabel(context, "This phone is not paired yet. Pair it with the link code from another WebAuth device.", 14.0f, AppColors.MUTED_TEXT, 24));
            this.pairButton.setText("Pair This Device");
            this.approveButton.setVisibility(8);
            this.deactivateButton.setVisibility(8);
            return;
        }
        // When paired, the approve button is shown, and deactivate stays hidden until
        // renderDeviceList finds an enabled other device.
        this.pairButton.setText("Link Another Device");
        this.approveButton.setVisibility(0);
        this.deactivateButton.setVisibility(8);
        this.listContainer.removeAllViews();
        // This placeholder stays until renderDeviceList clears listContainer.
        this.listContainer.addView(VaultUtils.createLabel(context, "Loading devices\u2026", 14.0f, AppColors.MUTED_TEXT, 24));
        // loadDevices runs in the view lifecycle scope, so it is cancelled when the view is
        // destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> LoadDevicesKt.loadDevices(this, token, cont));
    }

    /**
     * paired and active choose the status line; a non-null device on a paired phone also adds the
     * Locate link.
     */
    public final void showThisDevice(boolean paired, boolean active, DeviceInfo device) {
        Context context = this.requireContext();
        ViewGroup container = this.thisDeviceContainer;
        container.removeAllViews();
        MaterialCardView card = new MaterialCardView(context, null);
        card.setCardBackgroundColor(ColorStateList.valueOf(AppColors.NAVY_LIGHT));
        card.setStrokeColor(AppColors.SLATE_BORDER);
        card.setStrokeWidth(VaultUtils.dpToPx(context, 1));
        card.setRadius(VaultUtils.dpToPxFloat(context, 16.0f));
        card.setCardElevation(0.0f);
        card.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(0);
        row.setGravity(16);
        row.setPadding(VaultUtils.dpToPx(context, 16), VaultUtils.dpToPx(context, 16), VaultUtils.dpToPx(context, 16), VaultUtils.dpToPx(context, 16));
        LinearLayout iconBox = new LinearLayout(context);
        iconBox.setOrientation(1);
        iconBox.setGravity(17);
        iconBox.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_icon_badge));
        iconBox.setLayoutParams(new LinearLayout.LayoutParams(VaultUtils.dpToPx(context, 48), VaultUtils.dpToPx(context, 48)));
        int cream = AppColors.CREAM;
        iconBox.addView(VaultUtils.createIcon(context, 2131230914, 26, cream));
        row.addView(iconBox);
        LinearLayout details = new LinearLayout(context);
        details.setOrientation(1);
        ViewGroup.MarginLayoutParams detailParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        detailParams.setMarginStart(VaultUtils.dpToPx(context, 14));
        details.setLayoutParams(detailParams);
        details.addView(VaultUtils.createLabel(context, "This Device", 16.0f, cream, 16));
        // Build.MODEL may be null or blank, and either case falls back to "Android device", so the
        // label reads "Android device (Android)".
        String model = Build.MODEL;
        if (model != null) {
            if (StringsKt.isBlank(model)) {
                model = null;
            }
            if (model == null) {
                model = "Android device";
            }
        } else {
            model = "Android device";
        }
        View modelLabel = VaultUtils.createLabel(context, model.concat(" (Android)"), 14.0f, AppColors.MUTED_TEXT, 24);
        LinearLayout.LayoutParams modelParams = new LinearLayout.LayoutParams(-2, -2);
        modelParams.topMargin = VaultUtils.dpToPx(context, 2);
        modelLabel.setLayoutParams(modelParams);
        details.addView(modelLabel);
        LinearLayout statusRow = new LinearLayout(context);
        statusRow.setOrientation(0);
        statusRow.setGravity(16);
        LinearLayout.LayoutParams statusRowParams = new LinearLayout.LayoutParams(-2, -2);
        statusRowParams.topMargin = VaultUtils.dpToPx(context, 5);
        statusRow.setLayoutParams(statusRowParams);
        // Only paired and active together give the green icon and text. Not paired, or paired but
        // disabled, both use the subtle colour.
        int statusIcon = paired && active ? 2131230880 : 2131230884;
        int iconColor = paired && active ? AppColors.GREEN : AppColors.SUBTLE_TEXT;
        statusRow.addView(VaultUtils.createIcon(context, statusIcon, 15, iconColor));
        // When not paired, the text is "Not paired" whatever active is; when paired, active
        // chooses between Active and Disabled.
        String statusText = !paired ? "Not paired" : (active ? "Paired \u00b7 Active" : "Paired \u00b7 Disabled");
        int textColor = paired && active ? AppColors.GREEN : AppColors.SUBTLE_TEXT;
        View statusLabel = VaultUtils.createLabel(context, statusText, 12.0f, textColor, 24);
        ViewGroup.MarginLayoutParams statusParams = new LinearLayout.LayoutParams(-2, -2);
        statusParams.setMarginStart(VaultUtils.dpToPx(context, 5));
        statusLabel.setLayoutParams(statusParams);
        statusRow.addView(statusLabel);
        details.addView(statusRow);
        row.addView(details);
        card.addView(row);
        ViewGroup cardContainer = this.thisDeviceContainer;
        cardContainer.addView(card);
        // The locate link goes below the card, outside it, and only when the phone is paired and
        // has a device record. RecoverVaultAction receives kind 1 with this fragment, the context
        // and the device.
        if (paired && device != null) {
            ViewGroup locateContainer = this.thisDeviceContainer;
            View locateLabel = VaultUtils.createClickableLabel(context, "Locate this device", AppColors.GOLD, new RecoverVaultAction(this, context, device, 1));
            LinearLayout.LayoutParams locateParams = new LinearLayout.LayoutParams(-1, -2);
            locateParams.topMargin = VaultUtils.dpToPx(context, 8);
            locateLabel.setLayoutParams(locateParams);
            locateContainer.addView(locateLabel);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup) {
        Context context = this.requireContext();
        // prefs is created here because onCreateView runs before onResume, where refreshDevices
        // reads it.
        this.prefs = new VaultStore(context, 1);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        scrollView.setClipToPadding(false);
        ViewGroup column = VaultUtils.createContentColumn(context);
        scrollView.addView(column);
        column.addView(VaultUtils.createTitleBar(context, "Devices", new DevicesScreenAction(this, 0)));
        LinearLayout deviceLayout = new LinearLayout(context);
        deviceLayout.setOrientation(1);
        this.thisDeviceContainer = deviceLayout;
        column.addView(deviceLayout);
        TextView heading = VaultUtils.createLabel(context, "Your Devices", 20.0f, AppColors.CREAM, 16);
        LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(-1, -2);
        headingParams.topMargin = VaultUtils.dpToPx(context, 18);
        headingParams.bottomMargin = VaultUtils.dpToPx(context, 8);
        heading.setLayoutParams(headingParams);
        this.listHeading = heading;
        column.addView(heading);
        LinearLayout listLayout = new LinearLayout(context);
        listLayout.setOrientation(1);
        this.listContainer = listLayout;
        column.addView(listLayout);
        // This label is overwritten by refreshDevices to match the pairing state.
        MaterialButton linkButton = VaultUtils.createFilledButton(context, "Link Another Device", 2131230916, new DevicesScreenAction(this, 1));
        LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(-1, -2);
        linkParams.topMargin = VaultUtils.dpToPx(context, 14);
        linkButton.setLayoutParams(linkParams);
        this.pairButton = linkButton;
        column.addView(linkButton);
        MaterialButton approve = VaultUtils.createOutlinedButton(context, "Approve Browser Sign-In", Integer.valueOf(2131230879), new ActionRunner(this, 2, context));
        column.addView(approve);
        this.approveButton = approve;
        MaterialButton deactivate = VaultUtils.createOutlinedButton(context, "Deactivate Other Devices", 2131230886, new DevicesScreenAction(this, 2));
        // Deactivate starts hidden (8 is View.GONE) until a rendered list contains an enabled
        // other device.
        deactivate.setVisibility(8);
        column.addView(deactivate);
        this.deactivateButton = deactivate;
        return scrollView;
    }
}

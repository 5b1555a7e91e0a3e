/*
 * Shows the last known location of one device. The device id and name come from the launching
 * intent, and the screen holds a fixed map image with a pin and a dot, a detail container, and a
 * button to request a location check. With a device token and a non-negative id, a
 * lifecycle-scoped coroutine runs loadDeviceLocations; otherwise showDetail immediately renders a
 * placeholder card. showDetail replaces the container's card with one built from a DeviceInfo and
 * an optional error, and shows a place name from places in preference to formatted coordinates.
 */
package au.com.alleza;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import app.devices.AppColors;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import vault.util.VaultUtils;

import app.vault.DeviceInfo;
import app.vault.LoadDeviceLocationsKt;
import app.vault.LocateDeviceAction;
import app.vault.VaultStore;

public final class DeviceLocationActivity extends AppCompatActivity {
    public static final int DEFAULT_ID = 0;
    /**
     * -1 means no id was supplied; onCreate treats any negative id as nothing to load.
     */
    public int deviceId = -1;
    /**
     * Never null once onCreate has run, because a missing extra becomes an empty string.
     */
    public String deviceName;
    public LinearLayout detailContainer;
    public MaterialButton requestButton;
    /** The place found for the shown coordinates, looked up off the main thread before showDetail. */
    public List<Address> places;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        VaultUtils.setSecureWindow(this);
        this.deviceId = getIntent().getIntExtra("device_id", -1);
        String stringExtra = getIntent().getStringExtra("device_name");
        // An empty name lets showDetail fall back to its generic label.
        if (stringExtra == null) {
            stringExtra = "";
        }
        this.deviceName = stringExtra;

        ViewGroup root = VaultUtils.createScreenLayout(this);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.setClipToPadding(false);
        ViewGroup content = VaultUtils.createContentColumn(this);
        scrollView.addView(content);
        root.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1));
        content.addView(VaultUtils.createTitleBar(this, "Device Location", new LocateDeviceAction(this, 0)));

        // The map is a static drawable; the pin and dot are placed by gravity and margins, not by
        // the device's coordinates.
        FrameLayout mapFrame = new FrameLayout(this);
        LinearLayout.LayoutParams mapLp = new LinearLayout.LayoutParams(-1, VaultUtils.dpToPx(this, 250));
        mapLp.topMargin = VaultUtils.dpToPx(this, 8);
        mapFrame.setLayoutParams(mapLp);
        ImageView mapImage = new ImageView(this);
        mapImage.setImageResource(R.drawable.bg_map);
        mapImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mapImage.setAlpha(0.95f);
        mapFrame.addView(mapImage, new FrameLayout.LayoutParams(-1, -1));
        View pin = VaultUtils.createIcon(this, R.drawable.ic_pin, 52, AppColors.GOLD);
        // 17 is Gravity.CENTER, placing the pin in the middle of the 250 dp frame.
        pin.setLayoutParams(new FrameLayout.LayoutParams(VaultUtils.dpToPx(this, 52), VaultUtils.dpToPx(this, 52), 17));
        mapFrame.addView(pin);
        View blueDot = new View(this);
        ColorStateList.valueOf(Color.parseColor("#5AB7E8"));
        GradientDrawable dotDrawable = new GradientDrawable();
        // Shape 1 is GradientDrawable.OVAL, giving a round 12 dp dot.
        dotDrawable.setShape(1);
        dotDrawable.setColor(Color.parseColor("#5AB7E8"));
        blueDot.setBackground(dotDrawable);
        FrameLayout.LayoutParams dotLp = new FrameLayout.LayoutParams(VaultUtils.dpToPx(this, 12), VaultUtils.dpToPx(this, 12));
        dotLp.gravity = 17;
        // With centre gravity, equal left and bottom margins move the dot right of and above the
        // pin.
        dotLp.leftMargin = VaultUtils.dpToPx(this, 58);
        dotLp.bottomMargin = VaultUtils.dpToPx(this, 58);
        blueDot.setLayoutParams(dotLp);
        mapFrame.addView(blueDot);
        content.addView(mapFrame);

        LinearLayout detailLayout = new LinearLayout(this);
        detailLayout.setOrientation(1);
        // Kept in a field so showDetail can clear and refill it on each call.
        this.detailContainer = detailLayout;
        LinearLayout.LayoutParams detailLp = new LinearLayout.LayoutParams(-1, -2);
        detailLp.topMargin = VaultUtils.dpToPx(this, 16);
        content.addView(detailLayout, detailLp);
        MaterialButton requestBtn = VaultUtils.createFilledButton(this, "Request Location Check", Integer.valueOf(R.drawable.ic_refresh), new LocateDeviceAction(this, 1));
        this.requestButton = requestBtn;
        content.addView(requestBtn);
        setContentView(root);
        String deviceToken = new VaultStore(this, 1).getDeviceToken();
        // A missing token or a negative id, for example a launch without the device_id extra,
        // shows the placeholder card without starting the loader.
        if (deviceToken == null || this.deviceId < 0) {
            showDetail(null, null);
        } else {
            // The lifecycle scope cancels the coroutine when the activity is destroyed.
            // loadDeviceLocations receives this activity and the token.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> LoadDeviceLocationsKt.loadDeviceLocations(this, deviceToken, cont));
        }
    }

    /**
     * Can be called repeatedly, because each call clears the container and adds exactly one new
     * card. Both arguments may be null; a null deviceInfo gives the default name, no coordinates
     * and no timestamp.
     */
    public final void showDetail(DeviceInfo deviceInfo, String errorMessage) {
        String name;
        String recorded;
        ViewGroup viewGroup = this.detailContainer;
        if (viewGroup == null) {
            Intrinsics.throwUninitializedPropertyAccessException("detail");
            throw null;
        }
        // Removes the previous card so repeated calls never stack cards.
        viewGroup.removeAllViews();
        MaterialCardView card = new MaterialCardView(this, null);
        card.setCardBackgroundColor(ColorStateList.valueOf(AppColors.NAVY_LIGHT));
        card.setStrokeColor(AppColors.SLATE_BORDER);
        card.setStrokeWidth(VaultUtils.dpToPx(this, 1));
        card.setRadius(VaultUtils.dpToPxFloat(this, 16.0f));
        card.setCardElevation(0.0f);
        LinearLayout layout = new LinearLayout(this);
        // Orientation 0 is horizontal, putting the icon on the left and the text column on the
        // right.
        layout.setOrientation(0);
        layout.setPadding(VaultUtils.dpToPx(this, 16), VaultUtils.dpToPx(this, 16), VaultUtils.dpToPx(this, 16), VaultUtils.dpToPx(this, 16));

        layout.addView(VaultUtils.createIcon(this, R.drawable.ic_laptop, 34, AppColors.CREAM));

        LinearLayout detailTextLayout = new LinearLayout(this);
        detailTextLayout.setOrientation(1);
        // Width 0 with weight 1 lets the text column fill the space left after the icon.
        LinearLayout.LayoutParams detailTextLp = new LinearLayout.LayoutParams(0, -2, 1.0f);
        detailTextLp.setMarginStart(VaultUtils.dpToPx(this, 14));
        detailTextLayout.setLayoutParams(detailTextLp);

        // Reported name first, then the name passed in, then a generic label.
        if (deviceInfo == null || StringsKt.isBlank(name = deviceInfo.name)) {
            // A blank reported name counts as absent, so a name of only spaces falls through to
            // deviceName.
            name = null;
        }
        if (name == null) {
            name = this.deviceName;
            if (name == null) {
                Intrinsics.throwUninitializedPropertyAccessException("deviceName");
                throw null;
            }
            // If the intent name is also blank, for example empty because the extra was missing,
            // the label reads Device.
            if (StringsKt.isBlank(name)) {
                name = "Device";
            }
        }

        detailTextLayout.addView(VaultUtils.createLabel(this, name, 17.0f, AppColors.CREAM, 16));
        TextView date = VaultUtils.createLabel(this, "Last known location", 12.0f, AppColors.MUTED_TEXT, 24);
        LinearLayout.LayoutParams dateLp = new LinearLayout.LayoutParams(-2, -2);
        dateLp.topMargin = VaultUtils.dpToPx(this, 4);
        date.setLayoutParams(dateLp);
        detailTextLayout.addView(date);
        // Both coordinates must be present; if either is missing, the no-location text is shown.
        Double latitude = deviceInfo != null ? deviceInfo.latitude : null;
        Double longitude = deviceInfo != null ? deviceInfo.longitude : null;
        String locationText = "No location reported";
        if (latitude != null && longitude != null) {
            // Uses five decimals in the default locale, so 51.5 and -0.12 become 51.50000,
            // -0.12000, and a locale with comma decimals gives 51,50000, -0,12000.
            String coordinatesText = String.format(Locale.getDefault(), "%.5f, %.5f", Arrays.copyOf(new Object[]{latitude, longitude}, 2));
            // Prefer a readable place name over raw coordinates when one can be found.
            try {
                // The loader's lookup, which asked for at most one address.
                List<Address> fromLocation = this.places;
                if (fromLocation != null) {
                    // Only the first address is used; an empty list keeps the coordinate text.
                    Address address = (Address) (fromLocation.isEmpty() ? null : fromLocation.get(0));
                    if (address != null) {
                        ArrayList parts = new ArrayList();
                        // Locality, admin area and country, in that order. Null parts are dropped
                        // first, then blank ones.
                        String[] elements = {address.getLocality(), address.getAdminArea(), address.getCountryName()};
                        for (int i = 0; i < 3; i++) {
                            String element = elements[i];
                            if (element != null) {
                                parts.add(element);
                            }
                        }
                        ArrayList nonBlankParts = new ArrayList();
                        Iterator it = parts.iterator();
                        while (it.hasNext()) {
                            Object next = it.next();
                            String part = (String) next;
                            if (!StringsKt.isBlank(part)) {
                                nonBlankParts.add(next);
                            }
                        }
                        // For example, a present locality and country with a blank admin area join
                        // as locality, country.
                        String joined = String.join(", ", nonBlankParts);
                        // If every part was null or blank, the joined text is empty and the
                        // coordinates stay.
                        if (!StringsKt.isBlank(joined)) {
                            coordinatesText = joined;
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Any exception while reading the address also leaves the coordinate text in place.
            locationText = coordinatesText;
        }
        TextView coordinates = VaultUtils.createLabel(this, locationText, 15.0f, AppColors.CREAM, 16);
        LinearLayout.LayoutParams coordLp = new LinearLayout.LayoutParams(-2, -2);
        coordLp.topMargin = VaultUtils.dpToPx(this, 3);
        coordinates.setLayoutParams(coordLp);
        detailTextLayout.addView(coordinates);
        String recordedText = "No location reported yet";
        // A null info or a null timestamp keeps the not-yet-reported text; otherwise
        // VaultUtils.formatDateTime formats the timestamp.
        if (!(deviceInfo == null || (recorded = deviceInfo.recordedAt) == null)) {
            recordedText = VaultUtils.formatDateTime(recorded);
        }
        TextView recordedAt = VaultUtils.createLabel(this, recordedText, 12.0f, AppColors.SUBTLE_TEXT, 24);
        LinearLayout.LayoutParams recordedLp = new LinearLayout.LayoutParams(-2, -2);
        recordedLp.topMargin = VaultUtils.dpToPx(this, 3);
        recordedAt.setLayoutParams(recordedLp);
        detailTextLayout.addView(recordedAt);

        // The error line is added below the timestamp only when a message was passed, beside
        // whatever location data was given.
        if (errorMessage != null) {
            TextView errorLabel = VaultUtils.createLabel(this, errorMessage, 12.0f, AppColors.RED, 24);
            LinearLayout.LayoutParams errorLp = new LinearLayout.LayoutParams(-2, -2);
            errorLp.topMargin = VaultUtils.dpToPx(this, 4);
            errorLabel.setLayoutParams(errorLp);
            detailTextLayout.addView(errorLabel);
        }
        layout.addView(detailTextLayout);
        card.addView(layout);
        // The container is checked again before the finished card is added as its only child.
        ViewGroup viewGroup2 = this.detailContainer;
        if (viewGroup2 != null) {
            viewGroup2.addView(card);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("detail");
            throw null;
        }
    }
}

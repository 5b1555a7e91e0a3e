package au.com.alleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job: manage this account's devices, link a new one, find a device. */
public class DevicesTest extends AppTest {
    private static final String EMAIL = "user@example.com";

    /** The other device's view of this account's device with the given id. */
    private JSONObject listed(String token, int id) {
        // Lists devices as the other device sees them and returns the entry whose id matches.
        JSONArray devices = call("GET", "/v1/devices", token, null).optJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            if (devices.optJSONObject(i).optInt("id") == id) return devices.optJSONObject(i);
        }
        // Absence fails the test, so callers can read fields without null checks.
        throw new AssertionError("device " + id + " not listed");
    }

    private static int thisDeviceId() {
        // Reads the id that pairing stored in the app's "webauth_vault" preferences; 0 means no id
        // was stored.
        return context().getSharedPreferences("webauth_vault", 0).getInt("device_id", 0);
    }

    private static View openDevicesTab(MainActivity main) {
        View root = root(main);
        tap(root, "Devices");
        // The header begins with "Your Devices (" followed by a count that changes as devices
        // load, so only the prefix is waited for.
        waitUntil("devices tab", () -> showsStart(root, "Your Devices ("));
        return root;
    }

    /** The list was reloaded: no "Loading devices…" placeholder. */
    private static boolean loaded(View root) {
        // Checks that a button is absent must also wait for this; otherwise the placeholder state,
        // before the list arrives, would pass them at once.
        return !shows(root, "Loading devices\u2026");
    }

    /** Taps the only row's "⋮" button and chooses the entry with this title. */
    private static void rowMenu(View root, String title) {
        ArrayList<View> buttons = new ArrayList<>();
        root.findViewsWithText(buttons, "Device actions", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The tests keep exactly one other device, so one menu button; with more, the assertion
        // fails rather than choosing one silently.
        assertEquals(1, buttons.size());
        buttons.get(0).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (title.contentEquals(item.getTitle())) {
                // performIdentifierAction runs the popup's item handler as if the user had chosen
                // the entry.
                popup.getMenu().performIdentifierAction(item.getItemId(), 0);
                return;
            }
        }
        throw new AssertionError("No menu entry " + title);
    }

    private static void confirm(String button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button's label is checked before it is pressed, so confirming the wrong
        // dialog fails the test.
        assertEquals(button, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listRenameAndRemoveAnotherDevice() throws Exception {
        pairThisDevice(EMAIL);
        enrollOther(server.createPairingCode(EMAIL), "Work Laptop");
        View root = openDevicesTab(launchMain());
        // The count covers the other devices only: one enrolled laptop gives "(1)".
        waitUntil("list", () -> shows(root, "Your Devices (1)") && shows(root, "Work Laptop"));
        assertTrue(shows(root, "Paired \u00b7 Active"));
        assertTrue(shows(root, "Last seen just now"));

        rowMenu(root, "Rename");
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        // The rename dialog has its own window, so its text field is looked up under that window's
        // decor view.
        fields(rename.getWindow().getDecorView()).get(0).setText("Office Laptop");
        confirm("Save");
        waitUntil("renamed", () -> shows(root, "Office Laptop"));

        rowMenu(root, "Remove");
        confirm("Remove");
        waitUntil("removed", () -> shows(root, "No other devices are linked to this account."));
        assertTrue(shows(root, "Your Devices (0)"));
    }

    @Test
    public void disableEnableAndDeactivateOthersGateTheOtherDevice() throws Exception {
        pairThisDevice(EMAIL);
        String other = enrollOther(server.createPairingCode(EMAIL), "Work Laptop");
        View root = openDevicesTab(launchMain());
        waitUntil("list", () -> shows(root, "Deactivate Other Devices"));

        rowMenu(root, "Disable");
        // The tab's disable request runs in the background, so the test polls the other device's
        // own request until the server refuses it with 403.
        waitUntil("refused", () -> call("GET", "/v1/items", other, null).optInt("status") == 403);
        // With its only other device disabled, the tab hides Deactivate Other Devices once the
        // list has reloaded.
        waitUntil("all others disabled", () -> loaded(root) && !shows(root, "Deactivate Other Devices"));
        rowMenu(root, "Enable");
        waitUntil("accepted", () -> call("GET", "/v1/items", other, null).optInt("status") == 200);
        waitUntil("deactivate shown", () -> shows(root, "Deactivate Other Devices"));

        tap(root, "Deactivate Other Devices");
        confirm("Deactivate");
        // The toast reports how many devices were deactivated; the other laptop is the only one
        // here.
        waitForToast("1 other device deactivated.");
        assertEquals(403, call("GET", "/v1/items", other, null).getInt("status"));
        waitUntil("deactivate hidden", () -> loaded(root) && !shows(root, "Deactivate Other Devices"));
    }

    @Test
    public void leavingTheTabWhileADeviceRequestRunsIsNoCrash() throws Exception {
        pairThisDevice(EMAIL);
        String other = enrollOther(server.createPairingCode(EMAIL), "Work Laptop");
        MainActivity main = launchMain();
        View root = openDevicesTab(main);
        waitUntil("list", () -> shows(root, "Work Laptop"));
        // leaveDuring holds the server so the request is still in flight when Home is tapped;
        // AppTest fails the test if the late answer crashes the main thread.
        leaveDuring(main, () -> rowMenu(root, "Disable"));
        // Leaving the tab does not cancel the request: the server still disabled the other device.
        assertEquals(403, call("GET", "/v1/items", other, null).getInt("status"));

        // The main activity's decor view stays the same, so the earlier root still reaches the
        // reopened tab.
        openDevicesTab(main);
        waitUntil("list again", () -> loaded(root) && shows(root, "Work Laptop"));
        leaveDuring(main, () -> {
            rowMenu(root, "Remove");
            confirm("Remove");
        });
        // A removed device's token is rejected outright with 401, unlike the 403 given to a
        // disabled one.
        assertEquals(401, call("GET", "/v1/devices", other, null).getInt("status"));
    }

    @Test
    public void aLinkCodeIsCopiedAndEnrollsASecondDevice() throws Exception {
        pairThisDevice(EMAIL);
        View root = openDevicesTab(launchMain());
        waitUntil("paired", () -> shows(root, "Link Another Device"));
        tap(root, "Link Another Device");
        waitUntil("link dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("expires in 30 minutes"));
        // The code is eight uppercase letters or digits set between blank lines in the dialog
        // message; group 1 captures it.
        Matcher code = Pattern.compile("\\n\\n([A-Z0-9]{8})\\n\\n").matcher(message);
        assertTrue(message, code.find());

        // Copy code places exactly the code shown in the dialog on the clipboard, and the test
        // then enrolls a tablet with it.
        confirm("Copy code");
        ClipboardManager clipboard = context().getSystemService(ClipboardManager.class);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(code.group(1), copied);
        String token = enrollOther(copied, "Tablet");
        // The tablet sees two devices, this one and itself, so the copied code enrolled it into
        // the same account.
        assertEquals(2, call("GET", "/v1/devices", token, null).getJSONArray("devices").length());
    }

    /** The device's geocoder asks a server, so it must not be asked on the main thread; it names Sydney. */
    @Implements(Geocoder.class)
    public static class NetworkGeocoder {
        /**
         * Throwing on the main looper thread fails the test if the app looks up a place there. On
         * any other thread it returns one fixed Sydney address, whatever coordinates it is given.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (Looper.getMainLooper().isCurrentThread()) throw new IOException("Geocoder asked on the main thread");
            Address place = new Address(Locale.getDefault());
            place.setLocality("Sydney");
            place.setAdminArea("New South Wales");
            place.setCountryName("Australia");
            return Collections.singletonList(place);
        }
    }

    @Test
    @Config(shadows = NetworkGeocoder.class)
    public void theReportedLocationIsShownOnTheLocationScreen() throws Exception {
        pairThisDevice(EMAIL);
        String other = enrollOther(server.createPairingCode(EMAIL), "Work Laptop");
        // Granting fine location and enabling GPS lets the app read the simulated fix once it
        // launches.
        shadowOf((android.app.Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = context().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.8688);
        here.setLongitude(151.2093);
        here.setAccuracy(12f);
        here.setTime(System.currentTimeMillis());
        // The fix carries both the current wall-clock time and the current elapsed-realtime time,
        // so it is dated now.
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(here);

        MainActivity main = launchMain();
        // Waits until the other device's listing of this device shows a reported location, proving
        // the upload happened on launch.
        waitUntil("location reported", () -> listed(other, thisDeviceId()).has("location"));
        View root = openDevicesTab(main);
        waitUntil("this device", () -> shows(root, "Locate this device"));
        tap(root, "Locate this device");
        DeviceLocationActivity screen = openStarted(DeviceLocationActivity.class).get();
        // The place line joins locality, admin area and country with ", ".
        waitUntil("place", () -> shows(root(screen), "Sydney, New South Wales, Australia"));
    }

    @Test
    public void aLocationCheckIsRequestedAndRefusedOnceThisDeviceIsDisabled() throws Exception {
        pairThisDevice(EMAIL);
        String other = enrollOther(server.createPairingCode(EMAIL), "Work Laptop");
        MainActivity main = launchMain();
        View root = openDevicesTab(main);
        waitUntil("list", () -> shows(root, "Work Laptop"));
        rowMenu(root, "Locate");
        DeviceLocationActivity screen = openStarted(DeviceLocationActivity.class).get();
        View screenRoot = root(screen);
        waitUntil("card", () -> shows(screenRoot, "No location reported") && shows(screenRoot, "Work Laptop"));
        // The screen was started with the other device's id in the "device_id" extra; -1 would
        // mean the extra is missing.
        int otherId = screen.getIntent().getIntExtra("device_id", -1);

        tap(screenRoot, "Request Location Check");
        waitForToast("Location check requested.");
        // The button stays enabled after a request, so further checks can be sent.
        assertTrue(screen.requestButton.isEnabled());
        // The other device's listing counts one pending command, the requested location check.
        assertEquals(1, listed(other, otherId).getInt("pending_commands"));

        // The other device disables this device directly on the server, outside the app.
        call("POST", "/v1/devices/" + thisDeviceId() + "/disable", other, new JSONObject());
        // Restarting and resuming the main activity makes the Devices tab reload and show this
        // device's new Disabled status.
        mainController.start().resume();
        waitUntil("this device disabled", () -> shows(root, "Paired \u00b7 Disabled"));
        tap(screenRoot, "Request Location Check");
        // Once this device is disabled, the request is refused with a toast and the pending count
        // stays at one.
        waitForToast("This device has been disabled.");
        assertTrue(screen.requestButton.isEnabled());
        assertEquals(1, listed(other, otherId).getInt("pending_commands"));
    }
}

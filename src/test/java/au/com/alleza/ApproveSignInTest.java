package au.com.alleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: approve a browser sign-in with its six-digit code. */
public class ApproveSignInTest extends AppTest {
    /**
     * Set by open() or by the Devices-tab path, so a test that reaches a finishing screen can
     * pause, stop and destroy it afterwards.
     */
    private ActivityController<ApproveSignInActivity> controller;

    private ApproveSignInActivity open() {
        // setup() takes the activity through create, start and resume, so its views exist and are
        // shown before the test types into them.
        controller = Robolectric.buildActivity(ApproveSignInActivity.class).setup();
        return controller.get();
    }

    /** Types the code into the code entry and taps the screen's Approve. */
    private static void approveWith(ApproveSignInActivity screen, String code) {
        // Setting the hidden input's text is enough to fill the visible cells, as the first test
        // checks on the sixth cell.
        screen.codeInput.input.setText(code);
        tap(root(screen), "Approve");
    }

    private static AlertDialog waitForDialog() {
        // The latest dialog can be one already dismissed, for example after Deny in the dialog, so
        // the wait also needs it to be showing.
        waitUntil("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Reads the soft-input visibility that Robolectric's input method shadow records from show and
     * hide calls.
     */
    private static boolean keyboardShown() {
        return shadowOf((InputMethodManager) context().getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    @Test
    public void approveFromDevicesWithTheBrowsersCode() {
        pairThisDevice("user@example.com");
        MainActivity main = launchMain();
        View home = root(main);
        tap(home, "Devices");
        waitUntil("devices tab", () -> shows(home, "Approve Browser Sign-In"));
        tap(home, "Approve Browser Sign-In");
        controller = openStarted(ApproveSignInActivity.class);
        ApproveSignInActivity screen = controller.get();
        // The screen moves focus to its input after it opens, so the test waits for the looper to
        // run that step before checking the keyboard.
        waitUntil("focused entry", () -> screen.codeInput.input.hasFocus());
        assertTrue(keyboardShown());
        // The request is opened only now, and its code is taken from the server, so the test never
        // relies on a fixed code.
        String code = server.openSignInRequest("Firefox on Linux");
        screen.codeInput.input.setText(code);
        // Index 5 is the sixth and last cell; it must show the sixth typed digit.
        assertEquals(String.valueOf(code.charAt(5)), ((TextView) screen.codeInput.cells.get(5)).getText().toString());
        tap(root(screen), "Approve");

        AlertDialog dialog = waitForDialog();
        assertTrue(message(dialog), message(dialog).contains("\"Firefox on Linux\"") && message(dialog).contains(code));
        // Approve alone only asks for confirmation: the server has approved nothing until the
        // dialog's positive button is pressed.
        assertFalse(server.isSignInApproved(code));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("approval", screen::isFinishing);
        assertTrue(server.isSignInApproved(code));
        assertEquals("Approved: Firefox on Linux", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void aShortOrWrongCodeIsRefusedWithTheServersMessageAndApprovesNothing() {
        pairThisDevice("user@example.com");
        String code = server.openSignInRequest("Firefox on Linux");
        ApproveSignInActivity screen = open();

        // Five digits are refused by the screen's own length check, so the status changes at once
        // and no confirmation dialog appears.
        approveWith(screen, "12345");
        assertEquals("Enter the six-digit code from your browser.", screen.statusView.getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The wrong code must differ from the real one; if the server issued 000000, 111111 is
        // used instead.
        String wrong = code.equals("000000") ? "111111" : "000000";
        approveWith(screen, wrong);
        // The server's refusal arrives asynchronously, so the test waits for the status text and
        // checks that the screen did not mark the code verified.
        waitUntil("refusal", () -> !screen.verified && screen.statusView.getText().toString().startsWith("No sign-in"));
        assertEquals("No sign-in request matches this code, or it has expired.", screen.statusView.getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(server.isSignInApproved(code));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void denyInTheDialogOrOnTheScreenApprovesNothing() {
        pairThisDevice("user@example.com");
        String code = server.openSignInRequest("Firefox on Linux");
        ApproveSignInActivity screen = open();

        approveWith(screen, code);
        // The negative button only closes the dialog; the next Approve tap must raise a fresh
        // dialog.
        waitForDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("dialog closed", () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The screen stays usable: Approve asks again.
        tap(root(screen), "Approve");
        AlertDialog again = waitForDialog();
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Finishing is checked straight after the tap with no wait, so on-screen Deny ends the
        // screen synchronously.
        tap(root(screen), "Deny");
        assertTrue(screen.isFinishing());
        assertFalse(server.isSignInApproved(code));
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutADeviceTokenTheScreenAsksForPairingAndSendsNothing() {
        // No pairThisDevice here, so the device has no token and the screen shows the pairing
        // request at once.
        String code = server.openSignInRequest("Firefox on Linux");
        ApproveSignInActivity screen = open();
        String ask = "Pair this device before approving a sign-in.";
        assertEquals(ask, screen.statusView.getText().toString());

        approveWith(screen, code);
        // Approve leaves the pairing message untouched, verified stays false, and no dialog
        // appears, so no approval reaches the server.
        assertEquals(ask, screen.statusView.getText().toString());
        assertFalse(screen.verified);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(server.isSignInApproved(code));
    }

    @Test
    public void theCodeEntryHidesTheKeyboardOnDoneAndATapFocusesIt() {
        ApproveSignInActivity screen = open();
        waitUntil("focused entry", () -> screen.codeInput.input.hasFocus());
        // Simulates the keyboard's Done key on the input; the screen must hide the soft keyboard
        // in response.
        screen.codeInput.input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(keyboardShown());

        // Focus is cleared first so that the later focus check proves the tap on the cell row
        // moved focus back.
        screen.codeInput.input.clearFocus();
        screen.codeInput.cellRow.performClick();
        waitUntil("focused again", () -> screen.codeInput.input.hasFocus());
        assertTrue(keyboardShown());
    }
}

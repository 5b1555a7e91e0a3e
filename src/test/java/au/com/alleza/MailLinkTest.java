package au.com.alleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job: link the firm mailbox to this device's account, see it linked, and unlink it. */
public class MailLinkTest extends AppTest {
    private static final String MAILBOX = "user@firm.example";
    private static final String REFUSED = "Enter the mailbox address and password.";

    private ActivityController<MailLinkActivity> controller;

    /** Opens the mail link screen. */
    private MailLinkActivity open() {
        return ready(Robolectric.buildActivity(MailLinkActivity.class).setup());
    }

    /** Keeps the screen's controller and, on a paired device, waits until it has read the link from the server. */
    private MailLinkActivity ready(ActivityController<MailLinkActivity> opened) {
        controller = opened;
        MailLinkActivity screen = controller.get();
        if (screen.prefs.getDeviceToken() != null) {
            waitUntil("link read", () -> shows(root(screen), "No mail account linked.") || shows(root(screen), "Linked mailbox"));
        }
        return screen;
    }

    /** Closes the screen and opens it again: it reads what the server now holds for this account. */
    private MailLinkActivity reopen() {
        controller.pause().stop().destroy();
        return open();
    }

    private static void fill(MailLinkActivity screen, String mailbox, String password) {
        screen.mailboxField.setText(mailbox);
        screen.mailboxPasswordField.setText(password);
        tap(root(screen), "Link mailbox");
    }

    @Test
    public void linkShowsTheLinkedMailboxAndUnlinkAsksFirst() {
        pairThisDevice("user@example.com");
        MainActivity main = launchMain();
        View home = root(main);
        tap(home, "Sign-In & Mail");
        waitUntil("sign-in tab", () -> shows(home, "Link SOGo Mail"));
        tap(home, "Link SOGo Mail");
        MailLinkActivity screen = ready(openStarted(MailLinkActivity.class));
        assertTrue(shows(root(screen), "No mail account linked."));
        fill(screen, "  " + MAILBOX + " ", "app-password");
        waitUntil("linked card", () -> shows(root(screen), "Linked mailbox"));
        assertTrue(shows(root(screen), MAILBOX));
        assertTrue(fields(root(screen)).isEmpty());

        // Opened again, the screen reads the link from the server and shows the card at once.
        View card = root(reopen());
        assertTrue(shows(card, "Linked mailbox"));
        assertTrue(shows(card, MAILBOX));

        tap(card, "Unlink");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(shows(card, "Linked mailbox"));
        tap(card, "Unlink");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unlink this mailbox?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("fields again", () -> shows(card, "No mail account linked."));
        assertEquals(2, fields(card).size());
        assertTrue(shows(root(reopen()), "No mail account linked."));
    }

    @Test
    public void emptyFieldsAreRefusedHereAndABadAddressByTheServer() {
        pairThisDevice("user@example.com");
        MailLinkActivity screen = open();
        View root = root(screen);

        // Refused before any request: the Link button stays enabled (a request would disable it).
        fill(screen, "   ", "app-password");
        assertEquals(REFUSED, screen.statusView.getText().toString());
        assertTrue(screen.linkButton.isEnabled());
        fill(screen, MAILBOX, "");
        assertEquals(REFUSED, screen.statusView.getText().toString());
        assertTrue(screen.linkButton.isEnabled());

        // The server refuses an address without a domain; its message shows and Link can be retried.
        fill(screen, "user@", "app-password");
        waitUntil("server refusal", () -> shows(root, "Enter a valid mailbox address."));
        assertTrue(screen.linkButton.isEnabled());
        assertTrue(shows(root(reopen()), "No mail account linked."));
    }

    @Test
    public void withoutADeviceTokenItAsksToPairFirst() {
        MailLinkActivity screen = open();
        View root = root(screen);
        assertTrue(shows(root, "Pair this device before linking a mailbox."));
        assertTrue(fields(root).isEmpty());
        tap(root, "Pair this device");
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(PairDeviceActivity.class.getName(), started.getComponent().getClassName());
    }
}

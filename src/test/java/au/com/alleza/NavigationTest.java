/*
 * Drives the app's screens through Robolectric and checks where each tap leads. On the main
 * screen, tabs change the content in place, while cards and rows start other activities;
 * nextStarted reads those starts back from the shadow's queue, and secure reads the window flags
 * to check which tabs set FLAG_SECURE. Separate tests cover the service-status probe against the
 * test server's health path, the About links when no browser can be found, and a launch intent
 * whose "tab" extra picks the opening tab, after which newIntent switches tabs on the running
 * activity. Helpers such as root, tap, shows, texts and waitUntil come from AppTest.
 */
package au.com.alleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job: start the app and move between its screens. */
public class NavigationTest extends AppTest {

    /**
     * True when FLAG_SECURE is set in the window's current layout attributes; masking with & means
     * other flags in the same int can't change the result.
     */
    private boolean secure(MainActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    /**
     * Takes the next activity start the shadow recorded and maps it to its class. An empty queue,
     * or an intent without a component, gives null, which makes the caller's assertEquals fail
     * instead of throwing NullPointerException.
     */
    private Class<?> nextStarted(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : classOf(intent);
    }

    /**
     * Resolves the component's class name so tests can compare it with class literals; a name not
     * on the classpath becomes an AssertionError, which fails the test without making each caller
     * handle a checked exception.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void startShowsHomeAndTabsAndCardsOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = root(activity);
        waitUntil("home", () -> shows(root, "Password Vault"));
        List<String> home = texts(root);
        assertTrue(home.toString(), home.contains("Acme WebAuth 1.9.3"));
        assertTrue(home.stream().anyMatch(t -> t.startsWith("Good ")));
        // Each card is asserted on its own, with its name as the failure message, so a missing
        // card is named in the failure.
        for (String card : new String[] {"Devices", "Sign-In & Mail", "Document Authentication", "Service Status"}) {
            assertTrue(card, home.contains(card));
        }

        // The Vault and Devices tabs mark the window secure; the others clear it.
        tap(root, "Vault");
        // Waiting for the vault tab's own text before reading the flag makes sure the tab has
        // actually switched before the check runs.
        waitUntil("vault tab", () -> shows(root, "Pair New Device"));
        assertTrue(secure(activity));
        tap(root, "Other");
        waitUntil("other tab", () -> shows(root, "Security"));
        assertFalse(secure(activity));
        tap(root, "About");
        // These rows on the Other tab start activities rather than changing the tab, so the test
        // checks the started intent instead of the view.
        assertEquals(AboutActivity.class, nextStarted(activity));
        tap(root, "Recovery Kit");
        assertEquals(RecoveryKitActivity.class, nextStarted(activity));
        tap(root, "Security");
        assertEquals(SecurityActivity.class, nextStarted(activity));

        tap(root, "Home");
        waitUntil("home again", () -> shows(root, "Document Authentication"));
        tap(root, "Document Authentication");
        assertEquals(DocumentAuthActivity.class, nextStarted(activity));
        tap(root, "Service Status");
        assertEquals(ServiceStatusActivity.class, nextStarted(activity));
        // This home card switches to the sign-in tab in place, and only the mail link row on that
        // tab starts a new activity.
        tap(root, "Passkeys, mailbox and services");
        waitUntil("sign-in tab", () -> shows(root, "Link SOGo Mail"));
        tap(root, "Link SOGo Mail");
        assertEquals(MailLinkActivity.class, nextStarted(activity));
    }

    @Test
    public void serviceStatusShowsOneCardPerServiceAndTheProbeAnswersBothWays() {
        ServiceStatusActivity status = Robolectric.buildActivity(ServiceStatusActivity.class).setup().get();
        View root = root(status);
        // The named hosts can't be reached from here, so both cards read Unavailable.
        waitUntil("both cards", () -> texts(root).stream().filter("Unavailable"::equals).count() == 2);
        assertTrue(shows(root, "Vault service"));
        assertTrue(shows(root, "Sign-in service"));

        // Drops "/vault-api" from the API base URL and appends "/healthz" to get the server's
        // health path; checkEndpoint must return TRUE there and FALSE for an unknown path on the
        // same server.
        String health = server.baseUrl().replace("/vault-api", "") + "/healthz";
        assertEquals(Boolean.TRUE, ServiceStatusActivity.checkEndpoint(status, health));
        assertEquals(Boolean.FALSE, ServiceStatusActivity.checkEndpoint(status, health.replace("/healthz", "/missing")));
    }

    @Test
    public void aboutOpensItsPagesOrSaysNoBrowserIsAvailable() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View root = root(about);
        tap(root, "Terms of Service");
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://"));

        // With checkActivities on, starting an intent that no activity resolves throws, as it
        // would on a device; this is how the test produces the no-browser case.
        shadowOf(about.getApplication()).checkActivities(true);
        tap(root, "Privacy policy");
        assertEquals("No browser is available.", ShadowToast.getTextOfLatestToast());
        // Back on About must finish the screen.
        tapBack(root);
        assertTrue(about.isFinishing());
    }

    @Test
    public void aTabExtraOpensThatTabAndSignInMailLinksWork() {
        // The "tab" extra carries a menu item id; nav_settings is expected to open the tab that
        // holds the mail link row.
        Intent start = new Intent(context(), MainActivity.class).putExtra("tab", R.id.nav_settings);
        // Stored in the inherited mainController so that newIntent below reaches this same running
        // activity.
        mainController = Robolectric.buildActivity(MainActivity.class, start).setup();
        MainActivity activity = mainController.get();
        View root = root(activity);
        waitUntil("sign-in tab", () -> shows(root, "Link SOGo Mail"));

        // No settings screen exists here; startActivity throws as on a phone, so Passkeys says so.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(root, "Passkeys");
        assertEquals("Could not open passkey settings", ShadowToast.getTextOfLatestToast());
        tapBack(root);
        waitUntil("home", () -> shows(root, "Document Authentication"));

        // newIntent delivers a second intent to the activity that is already running, so the
        // devices tab must open without a relaunch and must set the secure flag, as the vault tab
        // does.
        mainController.newIntent(new Intent(context(), MainActivity.class).putExtra("tab", R.id.nav_devices));
        waitUntil("devices tab", () -> shows(root, "Your Devices"));
        assertTrue(secure(activity));
    }
}

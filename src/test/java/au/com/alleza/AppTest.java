package au.com.alleza;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.vault.VaultSession;
import standin.TestHost;
import standin.VaultServer;
import vault.util.VaultUtils;

/**
 * Shared set-up of the app tests: a fresh vault server and keystore stand-in for each test, a fresh
 * device (no signing identity, vault locked), and helpers that drive the screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    protected VaultServer server;

    @Before
    public final void startHost() throws Exception {
        server = TestHost.start();
        VaultUtils.deviceInfo = null;
        VaultSession.listeners.clear();
        VaultSession.lockVault();
    }

    @After
    public final void stopHost() {
        VaultSession.listeners.clear();
        VaultSession.lockVault();
        TestHost.stop();
    }

    /** The controller of the last MainActivity launched, to move it to the background and back. */
    protected ActivityController<MainActivity> mainController;

    protected MainActivity launchMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        return mainController.get();
    }

    /** Pairs this device as a user does: the pairing screen, the code from the firm, Pair Device. */
    protected void pairThisDevice(String email) {
        ActivityController<PairDeviceActivity> controller = Robolectric.buildActivity(PairDeviceActivity.class).setup();
        PairDeviceActivity pair = controller.get();
        pair.codeInput.input.setText(server.createPairingCode(email));
        tap(root(pair), "Pair Device");
        waitUntil("pairing", pair::isFinishing);
        controller.pause().stop().destroy();
    }

    /** On the Vault tab of a paired device with a new account: fills both fields and creates the vault. */
    protected static void createVault(MainActivity main, String passphrase) {
        View root = root(main);
        if (!shows(root, "Create your vault")) tap(root, "Vault");
        waitUntil("create screen", () -> shows(root, "Create your vault"));
        List<EditText> fields = fields(root);
        fields.get(0).setText(passphrase);
        fields.get(1).setText(passphrase);
        tap(root, "Create Vault");
        waitUntil("empty vault", () -> showsStart(root, "No passwords yet."));
    }

    /** Pairs this device, opens the app and creates its vault: the starting point of the vault jobs. */
    protected MainActivity unlockedVault(String passphrase) {
        pairThisDevice("user@example.com");
        MainActivity main = launchMain();
        createVault(main, passphrase);
        return main;
    }

    protected static boolean showsStart(View root, String prefix) {
        return texts(root).stream().anyMatch(t -> t.startsWith(prefix));
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper and the background work run until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("Timed out waiting for: " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Every shown text under root, in view-tree order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && !(view instanceof EditText)) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The shown TextView whose text is exactly text, or null. */
    protected static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static boolean shows(View root, String text) {
        return findText(root, text) != null;
    }

    /** Taps the view that shows text, or its nearest clickable ancestor, as a finger would. */
    protected static void tap(View root, String text) {
        View view = findText(root, text);
        assertNotNull("No view shows \"" + text + "\"", view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the title bar's back button. */
    protected static void tapBack(View root) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, "Back", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertNotNull("No back button", found.isEmpty() ? null : found.get(0));
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The editable fields under root, in view-tree order. */
    protected static List<EditText> fields(View root) {
        List<EditText> out = new ArrayList<>();
        collectFields(root, out);
        return out;
    }

    private static void collectFields(View view, List<EditText> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectFields(group.getChildAt(i), out);
        }
    }
}

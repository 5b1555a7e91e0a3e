package au.com.alleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.vault.VaultSession;
import kotlinx.coroutines.Job;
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
    protected static final String PASSPHRASE = "correct horse battery staple";

    protected VaultServer server;

    /** An exception that nothing caught on the main thread: on a device it ends the app. */
    private Throwable crash;

    @Before
    public final void startHost() throws Exception {
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash = e);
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
        Thread.currentThread().setUncaughtExceptionHandler(null);
        if (crash != null) throw new AssertionError("The app crashed", crash);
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

    /** On the open vault: taps Lock and waits for the unlock screen. */
    protected static void lock(View root) {
        tap(root, "Lock");
        waitUntil("unlock screen", () -> shows(root, "Unlock Your Vault"));
    }

    /** On the unlock screen: types the passphrase into the last field and taps Unlock. */
    protected static void unlockWith(View root, String passphrase) {
        List<EditText> fields = fields(root);
        fields.get(fields.size() - 1).setText(passphrase);
        tap(root, "Unlock");
    }

    /**
     * Runs action on the shown tab, then taps Home while the action's request is still in flight (the
     * server stand-in answers one request at a time, so holding it holds the request), and waits
     * until the tab's background work has ended.
     */
    protected void leaveDuring(MainActivity main, Runnable action) {
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        Job work = LifecycleOwnerKt.getLifecycleScope(tab.getViewLifecycleOwner()).getCoroutineContext().get(Job.Key);
        synchronized (server) {
            action.run();
            tap(root(main), "Home");
        }
        waitUntil("the tab's work ends", () -> !work.getChildren().iterator().hasNext());
    }

    /** Opens the activity of this type that the main activity just started, over it, as Android would. */
    protected <T extends Activity> ActivityController<T> openStarted(Class<T> type) {
        Intent intent = shadowOf(mainController.get()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        mainController.pause();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mainController.stop();
        return controller;
    }

    // ---- Another device of the same account, talking to the server as the app does ----

    /** Enrolls another device with a code, name and public key as the app does; returns its token. */
    protected String enrollOther(String code, String name) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        String key = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        JSONObject body = new JSONObject().put("code", code).put("device_name", name).put("public_key", key);
        return ok(call("POST", "/v1/devices/enroll", null, body)).getString("device_token");
    }

    /** One request of the other device, by its Bearer token; the answer carries the HTTP status as "status". */
    protected JSONObject call(String method, String path, String token, JSONObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            connection.setRequestMethod(method);
            if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            try (InputStream in = status < 300 ? connection.getInputStream() : connection.getErrorStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).put("status", status);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Asserts that a call's answer has status 200, and returns it. */
    protected static JSONObject ok(JSONObject answer) throws JSONException {
        assertEquals(answer.toString(), 200, answer.getInt("status"));
        return answer;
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
        return shown(root, TextView.class, new ArrayList<>()).stream()
                .filter(view -> !(view instanceof EditText) && view.getText() != null && view.getText().length() > 0)
                .map(view -> view.getText().toString()).collect(Collectors.toList());
    }

    /** The shown TextView whose text is exactly text, or null. */
    protected static TextView findText(View root, String text) {
        return shown(root, TextView.class, new ArrayList<>()).stream()
                .filter(view -> text.contentEquals(view.getText())).findFirst().orElse(null);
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
        return shown(root, EditText.class, new ArrayList<>());
    }

    /** Adds the shown views of this type under view to out, in view-tree order; returns out. */
    private static <T extends View> List<T> shown(View view, Class<T> type, List<T> out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) shown(group.getChildAt(i), type, out);
        }
        return out;
    }
}

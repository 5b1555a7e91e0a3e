/*
 * Checks how the vault is reached through the main screen and the pairing screen. Pairing stores
 * an email and a device token in VaultStore; creating the vault sets VaultSession.vaultKey;
 * locking clears it until a correct unlock sets it again. Other tests cover a refused passphrase,
 * local passphrase rules that stop before any request, a refused pairing code that leaves the
 * screen usable, the background timeout, a Retry that reruns the device check once the API address
 * is restored, and request signing through VaultUtils with a registered key and with a fresh one.
 * Tests read static state such as VaultSession.vaultKey, and one changes the vault.api.url system
 * property and then restores it.
 */
package au.com.alleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import standin.AndroidKeyStoreProvider;
import vault.util.VaultUtils;

import app.vault.ApiException;
import app.vault.VaultSession;
import app.vault.VaultStore;

/** Job: pair this device, create the vault, lock it and unlock it. */
public class VaultAccessTest extends AppTest {
    @Test
    public void pairCreateLockAndUnlock() {
        MainActivity main = launchMain();
        View root = root(main);
        tap(root, "Vault");
        waitUntil("pair screen", () -> shows(root, "Pair New Device"));

        // Pairing happens while the main activity is stopped; once resumed, it must pick up the
        // new device state.
        mainController.pause().stop();
        pairThisDevice("user@example.com");
        mainController.start().resume();
        // A separate VaultStore instance reads back what pairing saved, so the check doesn't go
        // through the activity's own objects.
        VaultStore store = new VaultStore(context(), 1);
        assertEquals("user@example.com", store.getEmail());
        assertNotNull(store.getDeviceToken());

        createVault(main, PASSPHRASE);
        assertNotNull(VaultSession.vaultKey);
        // Back on the tab while unlocked, the vault shows again, not the unlock screen.
        tap(root, "Home");
        tap(root, "Vault");
        waitUntil("vault again", () -> shows(root, "Lock"));
        assertFalse(shows(root, "Unlock Your Vault"));

        lock(root);
        assertNull(VaultSession.vaultKey);
        // After locking, the vault's empty-list text must no longer be at the start of the screen.
        assertFalse(showsStart(root, "No passwords yet."));

        unlockWith(root, PASSPHRASE);
        waitUntil("vault", () -> showsStart(root, "No passwords yet."));
        assertNotNull(VaultSession.vaultKey);
    }

    @Test
    public void wrongPassphraseIsRefusedAndTheFieldsStayUsable() {
        MainActivity main = unlockedVault(PASSPHRASE);
        View root = root(main);
        lock(root);

        unlockWith(root, "not the passphrase at all");
        waitUntil("error", () -> shows(root, "Incorrect passphrase."));
        assertNull(VaultSession.vaultKey);
        List<EditText> fields = fields(root);
        // The last field is taken to be the passphrase field; it must be enabled again after a
        // refusal so that the retry below can type into it.
        assertTrue(fields.get(fields.size() - 1).isEnabled());
        unlockWith(root, PASSPHRASE);
        waitUntil("vault", () -> showsStart(root, "No passwords yet."));
    }

    @Test
    public void passphraseRulesAreCheckedBeforeAnythingIsSent() {
        pairThisDevice("user@example.com");
        MainActivity main = launchMain();
        View root = root(main);
        tap(root, "Vault");
        waitUntil("create screen", () -> shows(root, "Create your vault"));
        List<EditText> fields = fields(root);

        fields.get(0).setText("too short");
        fields.get(1).setText("too short");
        tap(root, "Create Vault");
        // The message is asserted right after the tap, with no wait, which shows that the length
        // rule is checked locally.
        assertTrue(shows(root, "Use at least 12 characters."));

        fields.get(0).setText(PASSPHRASE);
        fields.get(1).setText(PASSPHRASE + "!");
        tap(root, "Create Vault");
        assertTrue(shows(root, "The passphrases do not match."));
        // No key is set, because neither rule allowed creation to go ahead.
        assertNull(VaultSession.vaultKey);
    }

    @Test
    public void aBadPairingCodeShowsTheServerMessageAndCanBeRetried() {
        PairDeviceActivity pair = Robolectric.buildActivity(PairDeviceActivity.class).setup().get();
        View root = root(pair);
        pair.codeInput.input.setText("ABCDEFGH");
        tap(root, "Pair Device");
        // The wait ends once the note has text and codeSubmitted is back to false, meaning the
        // answer has arrived and the form can be used again.
        waitUntil("refusal", () -> pair.expiryNote.getText().length() > 0 && !pair.codeSubmitted);
        assertFalse(pair.isFinishing());
        // The refused attempt must not store a device token.
        assertNull(new VaultStore(context(), 1).getDeviceToken());

        // A real code from the test server then pairs the device and finishes the screen.
        pair.codeInput.input.setText(server.createPairingCode("user@example.com"));
        tap(root, "Pair Device");
        waitUntil("pairing", pair::isFinishing);
    }

    @Test
    public void theVaultLocksAfterTheAppStaysInTheBackgroundPastTheTimeout() {
        MainActivity main = unlockedVault(PASSPHRASE);
        View root = root(main);
        ActivityController<MainActivity> controller = mainController;
        controller.pause().stop();
        // Six minutes is taken to be past the lock timeout; the key is cleared while the activity
        // is stopped, and resuming shows the unlock screen.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        waitUntil("lock", () -> VaultSession.vaultKey == null);
        controller.start().resume();
        waitUntil("unlock screen", () -> shows(root, "Unlock Your Vault"));
    }

    @Test
    public void retryRerunsTheDeviceCheckWhenTheServerWasUnreachable() {
        pairThisDevice("user@example.com");
        // The original API address is saved so it can be put back before Retry; meanwhile the
        // device check runs against an address the test expects to fail, which leads to the Retry
        // screen.
        String serverUrl = System.getProperty("vault.api.url");
        System.setProperty("vault.api.url", "http://127.0.0.1:9/vault-api");
        MainActivity main = launchMain();
        View root = root(main);
        tap(root, "Vault");
        waitUntil("retry screen", () -> shows(root, "Retry"));

        System.setProperty("vault.api.url", serverUrl);
        tap(root, "Retry");
        waitUntil("create screen", () -> shows(root, "Create your vault"));
    }

    @Test
    public void requestsAreSignedWithTheDeviceKeyAndALostKeyIsRefused() throws Exception {
        pairThisDevice("user@example.com");
        // Pairing must have set deviceInfo before requests can be signed.
        assertNotNull(VaultUtils.deviceInfo);
        // Signed with the key the device registered: accepted without a token.
        assertTrue(VaultUtils.sendApiRequest("GET", "/v1/devices", null, null).has("devices"));

        // A new key the server never saw signs the same request: refused with the server's reason.
        AndroidKeyStoreProvider.reset();
        // fail throws AssertionError, which this catch for Exception does not take, so an accepted
        // request still fails the test; any caught exception passes only if it is an ApiException
        // with a non-empty message.
        try {
            VaultUtils.sendApiRequest("GET", "/v1/devices", null, null);
            fail("A request signed with an unknown key was accepted");
        } catch (Exception e) {
            assertTrue(e.toString(), e instanceof ApiException && e.getMessage().length() > 0);
        }
    }
}

/*
 * Exercises fingerprint unlock end to end, with Robolectric's BiometricManager and BiometricPrompt
 * shadows standing in for the sensor. A passphrase unlock with a usable sensor brings up an enable
 * offer. Accepting it and passing the prompt stores the biometric flag and ciphertext in the vault
 * store's preferences. A later fingerprint unlock must restore the very same vault key. Failed
 * prompts must leave biometric off, and the Security screen must be able to enrol, lock the vault
 * and turn biometric off again. The tests read VaultStore preferences and VaultSession.vaultKey
 * directly to check each outcome.
 */
package au.com.alleza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import app.vault.VaultSession;
import app.vault.VaultStore;

/** Job: unlock the vault with a fingerprint. Robolectric's biometric shadows are the sensor. */
public class BiometricTest extends AppTest {
    /**
     * The shadow's flag decides what BiometricManager reports, and the tests flip it between steps
     * to turn the offer and the row's dimming on and off.
     */
    private static void sensorUsable(boolean usable) {
        ShadowBiometricManager sensor = Shadow.extract(context().getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(usable);
    }

    private static SharedPreferences prefs() {
        // Builds a VaultStore only to reach the same preferences the app writes the biometric
        // flag, ciphertext and nonce to.
        return new VaultStore(context(), 1).preferences;
    }

    private static AlertDialog offer() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null both when no dialog was shown and when the latest one is already dismissed,
        // so assertNull(offer()) means no offer is on screen.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Presses a dialog button; its listener runs from the main looper. */
    private static void press(AlertDialog dialog, int which) {
        // The click only queues the button's listener, so the looper is idled to run it before the
        // test checks the prompt.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The "Use Fingerprint" row: the label's clickable parent. */
    private static View fingerprintRow(View root) {
        // The label's parent is the clickable row whose alpha shows whether fingerprint unlock is
        // available.
        return (View) findText(root, "Use Fingerprint").getParent();
    }

    @Test
    public void enableAfterPassphraseUnlockThenLockAndUnlockWithFingerprint() {
        // With the sensor unusable during vault creation, the first passphrase unlock must make no
        // offer.
        sensorUsable(false);
        MainActivity main = unlockedVault(PASSPHRASE);
        View root = root(main);
        assertNull("no offer without a usable sensor", offer());
        lock(root);

        // Making the sensor usable before the passphrase unlock brings up the enable offer.
        sensorUsable(true);
        unlockWith(root, PASSPHRASE);
        waitUntil("offer", () -> offer() != null);
        AlertDialog offer = offer();
        assertEquals("Enable biometric unlock?", Shadow.<ShadowAlertDialog>extract(offer).getTitle().toString());
        press(offer, DialogInterface.BUTTON_POSITIVE);
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        // A successful enable prompt stores the flag and the ciphertext, which are checked next.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitUntil("enabled", () -> prefs().getBoolean("biometric_enabled", false));
        assertEquals("Biometric unlock enabled.", ShadowToast.getTextOfLatestToast());
        assertNotNull(prefs().getString("biometric_ciphertext", null));
        // The key is copied because locking the vault leaves VaultSession.vaultKey null, and the
        // copy is compared after the fingerprint unlock.
        byte[] key = VaultSession.vaultKey.clone();

        lock(root);
        // Alpha 1 means the row is fully enabled: biometric is on and the sensor is usable.
        assertEquals(1f, fingerprintRow(root).getAlpha(), 0f);
        tap(root, "Use Fingerprint");
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitUntil("vault", () -> showsStart(root, "No passwords yet."));
        // Identical key bytes show the fingerprint path recovers the same vault key as the
        // passphrase.
        assertArrayEquals(key, VaultSession.vaultKey);

        // Biometric unlock stays on, but a sensor that is no longer usable dims the row.
        sensorUsable(false);
        lock(root);
        assertTrue(fingerprintRow(root).getAlpha() < 1f);
    }

    @Test
    public void aFailedEnablePromptLeavesBiometricOffAndTheRowOnlyHints() {
        MainActivity main = unlockedVault(PASSPHRASE);
        View root = root(main);
        waitUntil("offer", () -> offer() != null);
        press(offer(), DialogInterface.BUTTON_POSITIVE);
        // A prompt error while enabling is reported as a toast carrying the prompt's message, and
        // nothing is stored.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts.");
        waitUntil("error toast", () -> "Too many attempts.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs().getBoolean("biometric_enabled", false));
        assertNull(prefs().getString("biometric_ciphertext", null));

        lock(root);
        // The row is dimmed because biometric was never enabled, yet it can still be tapped.
        assertTrue(fingerprintRow(root).getAlpha() < 1f);
        tap(root, "Use Fingerprint");
        // Tapping the dimmed row only shows a hint: no prompt starts and the vault stays locked.
        assertTrue(shows(root, "Unlock with your passphrase first to enable biometric unlock."));
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
        assertNull(VaultSession.vaultKey);
    }

    @Test
    public void securityScreenEnrolsLocksAndTurnsBiometricOff() {
        MainActivity main = unlockedVault(PASSPHRASE);
        View root = root(main);
        waitUntil("offer", () -> offer() != null);
        // Declining the offer keeps biometric off, so the Security switch starts unchecked.
        press(offer(), DialogInterface.BUTTON_NEGATIVE);

        ActivityController<SecurityActivity> controller = openSecurity();
        SecurityActivity security = controller.get();
        assertFalse(security.biometricSwitch.isChecked());
        // Turning the switch on starts a prompt, and a success enrols just as the offer does.
        security.biometricSwitch.performClick();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitUntil("enrolled", () -> prefs().getBoolean("biometric_enabled", false));
        assertTrue(shows(root(security), "Your fingerprint opens the vault on this device. Your master passphrase still works."));

        tap(root(security), "Lock vault now");
        assertEquals("Vault locked.", ShadowToast.getTextOfLatestToast());
        // Lock vault now finishes the Security screen and clears the key immediately.
        assertTrue(security.isFinishing());
        assertNull(VaultSession.vaultKey);
        // Resuming the main activity is what lets it show its unlock screen.
        closeSecurity(controller);
        waitUntil("unlock screen", () -> shows(root, "Unlock Your Vault"));

        // A prompt error at unlock shows its message and the vault stays locked.
        tap(root, "Use Fingerprint");
        // At unlock, a prompt error appears as text on the unlock screen rather than only in a
        // toast.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts.");
        waitUntil("error", () -> shows(root, "Too many attempts."));
        assertNull(VaultSession.vaultKey);

        controller = openSecurity();
        security = controller.get();
        assertTrue(security.biometricSwitch.isChecked());
        // Turning the switch off must clear the flag, the ciphertext and the nonce.
        security.biometricSwitch.performClick();
        assertFalse(prefs().getBoolean("biometric_enabled", false));
        assertNull(prefs().getString("biometric_ciphertext", null));
        assertNull(prefs().getString("biometric_nonce", null));
        controller.pause().stop().destroy();
    }

    /** Opens the Security screen over the main one, as the Other tab's "Security" row does. */
    private ActivityController<SecurityActivity> openSecurity() {
        // Pausing main before the new screen is built and stopping it afterwards follows the order
        // Android uses when one activity opens over another.
        mainController.pause();
        ActivityController<SecurityActivity> controller = Robolectric.buildActivity(SecurityActivity.class).setup();
        mainController.stop();
        return controller;
    }

    private void closeSecurity(ActivityController<SecurityActivity> controller) {
        // Closing runs in reverse: the top screen pauses, main comes back, then the top screen is
        // stopped and destroyed.
        controller.pause();
        mainController.start().resume();
        controller.stop().destroy();
    }
}

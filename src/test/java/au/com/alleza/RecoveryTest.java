/*
 * Runs the recovery flow end to end. makeKit creates a kit from an unlocked vault and returns its
 * code; comeBackLater moves the shadow clock forward until the session key is cleared; recover and
 * enterCode give a code to the recovery screen; setNewPassphrase fills the form that leads to a
 * replacement code. The shared state is VaultSession.vaultKey, which tells locked from unlocked,
 * plus the inherited mainController, which is restarted after the other screens close. One test
 * shows that the old code stops working after recovery while the new one works. The other shows
 * that a foreign code gets no key, and that backing out of the replacement code keeps the old
 * passphrase and wipes the key bytes.
 */
package au.com.alleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import app.vault.VaultSession;

/** Job: make a recovery kit, and recover the vault with its code. */
public class RecoveryTest extends AppTest {
    /**
     * The passphrase set during recovery; later unlocks with it show that the recovery took
     * effect.
     */
    private static final String NEW_PASSPHRASE = "a brand new master passphrase";

    /** Waits for the dialog with this title to show. */
    private static AlertDialog shownDialog(String title) {
        // Polls until the latest dialog is showing and contains the title, because a dialog from
        // an earlier step may still be the latest one; it then reads the latest dialog again,
        // which is the one the wait accepted.
        waitUntil(title, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), title);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The recovery code a dialog shows ("WRK1 ..."). */
    private static String codeIn(AlertDialog dialog) {
        // Takes the first text starting with the "WRK1 " prefix; if none is shown, orElseThrow
        // raises AssertionError and the test fails here.
        return texts(dialog.getWindow().getDecorView()).stream()
                .filter(t -> t.startsWith("WRK1 ")).findFirst().orElseThrow(AssertionError::new);
    }

    /** Other tab, Recovery Kit, "Create new recovery kit": ticks the box, taps Done, returns the code. */
    private String makeKit(MainActivity main) {
        View mainRoot = root(main);
        // makeKit expects the biometric offer to appear after unlocking and declines it before
        // going to the tabs.
        shownDialog("Enable biometric unlock?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        tap(mainRoot, "Other");
        waitUntil("other tab", () -> shows(mainRoot, "Recovery Kit"));
        tap(mainRoot, "Recovery Kit");
        ActivityController<RecoveryKitActivity> controller = openStarted(RecoveryKitActivity.class);
        View root = root(controller.get());
        assertTrue(shows(root, "No recovery kit has been created yet."));
        tap(root, "Create new recovery kit");
        AlertDialog dialog = shownDialog("Recovery kit created.");
        String code = codeIn(dialog);
        // The neutral button must copy the code and leave the dialog open; the clipboard's first
        // item is then compared with the code on screen.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(dialog.isShowing());
        ClipboardManager clipboard = context().getSystemService(ClipboardManager.class);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        View done = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Done starts disabled, and tapping it does nothing until the acknowledgement box is
        // ticked, so the kit can't be dismissed without that tick.
        assertFalse(done.isEnabled());
        done.performClick();
        assertTrue(dialog.isShowing());
        tap(dialog.getWindow().getDecorView(), "I have stored it");
        assertTrue(done.isEnabled());
        done.performClick();
        assertFalse(dialog.isShowing());
        // The whole stored time, e.g. "16 Dec 2026, 4:25 PM".
        assertTrue(texts(root).stream().anyMatch(t -> t.matches("Recovery kit created: \\d{1,2} \\w{3} \\d{4}, \\d{1,2}:\\d{2} [AP]M")));
        // The kit screen is closed so that the main activity is in front again for the lock step
        // that follows.
        controller.pause().stop().destroy();
        return code;
    }

    /** Stays away from the app past the lock timeout, then comes back to the unlock screen. */
    private void comeBackLater(View root) {
        // Six minutes on the shadow clock is taken to be past the lock timeout; the wait confirms
        // that the session key has been cleared before the activity is brought back.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        waitUntil("lock", () -> VaultSession.vaultKey == null);
        mainController.start().resume();
        // If the activity comes back on another tab, tapping Vault reaches the unlock screen.
        if (!shows(root, "Unlock Your Vault")) tap(root, "Vault");
        waitUntil("unlock screen", () -> shows(root, "Unlock Your Vault"));
    }

    /** From the unlock screen, "Recover with recovery code"; types code and taps Continue. */
    private ActivityController<RecoverVaultActivity> recover(MainActivity main, String code) {
        tap(root(main), "Recover with recovery code");
        ActivityController<RecoverVaultActivity> controller = openStarted(RecoverVaultActivity.class);
        enterCode(controller.get(), code);
        return controller;
    }

    private static void enterCode(RecoverVaultActivity activity, String code) {
        View root = root(activity);
        // The first field is taken to be the code field.
        fields(root).get(0).setText(code);
        tap(root, "Continue");
        // The check runs asynchronously. Waiting until the checking text is gone means the result,
        // either an error or the passphrase form, is on screen before the caller asserts.
        waitUntil("answer", () -> !shows(root, "Checking the recovery code\u2026"));
    }

    /** Fills the new-passphrase form and waits for the replacement code dialog. */
    private static AlertDialog setNewPassphrase(RecoverVaultActivity activity) {
        View root = root(activity);
        assertTrue(shows(root, "Set a new passphrase"));
        List<EditText> fields = fields(root);
        fields.get(0).setText(NEW_PASSPHRASE);
        fields.get(1).setText(NEW_PASSPHRASE);
        tap(root, "Set new passphrase");
        return shownDialog("Store the replacement recovery code");
    }

    @Test
    public void makeKitRecoverWithItSetNewPassphraseAndUnlock() {
        MainActivity main = unlockedVault(PASSPHRASE);
        View root = root(main);
        String oldCode = makeKit(main);
        comeBackLater(root);

        ActivityController<RecoverVaultActivity> controller = recover(main, oldCode);
        RecoverVaultActivity activity = controller.get();
        AlertDialog dialog = setNewPassphrase(activity);
        String newCode = codeIn(dialog);
        // Recovery must issue a fresh code, not reuse the old one.
        assertFalse(newCode.equals(oldCode));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the replacement code finishes the recovery screen; the toast is checked only
        // after that.
        waitUntil("recovered", activity::isFinishing);
        assertEquals("Vault recovered. Keep the new recovery code offline.", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        mainController.start().resume();
        waitUntil("vault", () -> showsStart(root, "No passwords yet."));

        lock(root);
        unlockWith(root, NEW_PASSPHRASE);
        waitUntil("vault", () -> showsStart(root, "No passwords yet."));
        assertNotNull(VaultSession.vaultKey);

        lock(root);
        // After recovery, the old code must be refused and the new one must reach the passphrase
        // form, showing that the replacement took over.
        controller = recover(main, oldCode);
        assertTrue(shows(root(controller.get()), "The recovery code is not valid."));
        enterCode(controller.get(), newCode);
        assertTrue(shows(root(controller.get()), "Set a new passphrase"));
        controller.pause().stop().destroy();
    }

    @Test
    public void aWrongCodeIsRefusedAndCancellingTheReplacementCodeChangesNothing() {
        MainActivity main = unlockedVault(PASSPHRASE);
        View root = root(main);
        String code = makeKit(main);
        comeBackLater(root);

        // A well-formed code that is not this account's is refused: no vault key.
        ActivityController<RecoverVaultActivity> controller = recover(main, "WRK1 " + "A".repeat(43));
        RecoverVaultActivity activity = controller.get();
        // A refused code must leave vaultKeyBytes null.
        assertNull(activity.vaultKeyBytes);

        // The right code in its dash-grouped form, then Back on the replacement code dialog.
        enterCode(activity, code.substring(5).replace(' ', '-'));
        AlertDialog dialog = setNewPassphrase(activity);
        // Back on the replacement dialog cancels the change: the screen stays open, shows the
        // not-changed message and leaves the vault locked.
        dialog.onBackPressed();
        waitUntil("cancelled", () -> shows(root(activity), "Recovery was not changed."));
        assertFalse(activity.isFinishing());
        assertNull(VaultSession.vaultKey);
        // The array reference is kept before destroy, so the loop afterwards can see whether
        // teardown zeroed the same array in place.
        byte[] vaultKey = activity.vaultKeyBytes;
        controller.pause().stop().destroy();
        for (byte b : vaultKey) assertEquals(0, b);

        mainController.start().resume();
        // Unlocking with the original passphrase shows that the cancelled recovery changed
        // nothing.
        unlockWith(root, PASSPHRASE);
        waitUntil("vault", () -> showsStart(root, "No passwords yet."));
    }
}

package au.com.alleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.vault.CipherResult;
import app.vault.VaultCrypto;
import app.vault.VaultItem;
import app.vault.VaultSession;

/** Job: keep logins in the vault (add, find, edit, delete, and see items saved on other devices). */
public class VaultItemsTest extends AppTest {
    /** Taps Save, waits for the editor to close and goes back to the vault. */
    private void save(ActivityController<EditItemActivity> editor) {
        tap(root(editor.get()), "Save");
        waitUntil("editor closes", editor.get()::isFinishing);
        editor.pause();
        mainController.start().resume();
        editor.stop().destroy();
    }

    /** Taps "+" and fills the fields in screen order: title, username, password, website, notes, folder. */
    private void addLogin(MainActivity main, String... values) {
        ArrayList<View> add = new ArrayList<>();
        root(main).findViewsWithText(add, "Add login", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        add.get(0).performClick();
        ActivityController<EditItemActivity> editor = openStarted(EditItemActivity.class);
        List<EditText> fields = fields(root(editor.get()));
        for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
        save(editor);
    }

    /** The list row (icon badge, titles, actions button) whose title is title. */
    private static ViewGroup row(View root, String title) {
        return (ViewGroup) findText(root, title).getParent().getParent();
    }

    /** Opens the row's menu and chooses Delete; returns the dialog that asks first. */
    private static AlertDialog askToDelete(View root, String title) {
        row(root, title).getChildAt(2).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(2));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void search(View root, String query) {
        fields(root).get(0).setText(query);
    }

    private String otherDevice;

    /** A second device of the account (enrolled at first use) saves the login under the vault key as SealItem does. */
    private void otherDeviceSaves(String id, String title, String username) throws Exception {
        if (otherDevice == null) otherDevice = enrollOther(server.createPairingCode("user@example.com"), "Laptop");
        int current = 0;
        JSONArray items = ok(call("GET", "/v1/items", otherDevice, null)).getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) current = items.getJSONObject(i).getInt("version");
        }
        String json = new VaultItem(id, "login", title, username, "pw", "", "", current + 1, "Firm").toJson();
        CipherResult sealed = VaultCrypto.encryptItem(VaultSession.vaultKey, id, "login", current + 1, json);
        ok(call("POST", "/v1/items", otherDevice, new JSONObject().put("items", new JSONArray().put(new JSONObject()
                .put("id", id).put("type", "login").put("base_version", current)
                .put("ciphertext", VaultCrypto.encodeBase64(sealed.ciphertext))
                .put("nonce", VaultCrypto.encodeBase64(sealed.nonce))))));
    }

    /** The user leaves the app for a moment and comes back: the open vault syncs again. */
    private void leaveAndReturn() {
        mainController.pause().stop();
        mainController.start().resume();
    }

    @Test
    public void addSearchEditAndDeleteLogins() {
        MainActivity main = unlockedVault(PASSPHRASE);
        View root = root(main);

        addLogin(main, "Firm portal", "ann@firm.example", " s3cret ", "https://portal.firm.example");
        waitUntil("first row", () -> shows(root, "Firm portal"));
        addLogin(main, "Court mail", "", "pw", "https://sogo.firm.example", "", "Archive");
        waitUntil("second row", () -> shows(root, "Court mail") && shows(root, "Synced · 2 items"));
        // Subtitle: the username, else the website. Icon: from keywords in title and website.
        assertTrue(shows(row(root, "Firm portal"), "ann@firm.example"));
        assertTrue(shows(row(root, "Court mail"), "https://sogo.firm.example"));
        ImageView icon = (ImageView) ((ViewGroup) row(root, "Firm portal").getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.ic_devices, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Search matches title, username, website and folder, ignoring case; no match shows the empty text.
        search(root, "ANN@");
        assertTrue(shows(root, "Firm portal"));
        assertFalse(shows(root, "Court mail"));
        search(root, "archive");
        assertTrue(shows(root, "Court mail"));
        assertFalse(shows(root, "Firm portal"));
        search(root, "sogo.firm");
        assertTrue(shows(root, "Court mail"));
        search(root, "nothing like it");
        assertTrue(showsStart(root, "No passwords yet."));
        search(root, "");

        // Tapping a row opens it filled in; the saved change comes back from the server.
        tap(root, "Firm portal");
        ActivityController<EditItemActivity> editor = openStarted(EditItemActivity.class);
        View form = root(editor.get());
        assertTrue(shows(form, "Edit login"));
        List<EditText> fields = fields(form);
        assertEquals("Firm portal", fields.get(0).getText().toString());
        assertEquals(" s3cret ", fields.get(2).getText().toString());
        assertEquals("Firm", fields.get(5).getText().toString());
        fields.get(0).setText("Firm portal (new)");
        save(editor);
        waitUntil("edited row", () -> shows(root, "Firm portal (new)") && !shows(root, "Firm portal"));

        // The row menu: Delete asks first, then deletes on the server.
        AlertDialog dialog = askToDelete(root, "Court mail");
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Court mail"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("row removed", () -> !shows(root, "Court mail"));
        // The sync after the delete reads the server, so a row the server kept would come back.
        waitUntil("synced", () -> shows(root, "Synced · 1 items"));
        assertFalse(shows(root, "Court mail"));

        // Leaving the tab while a delete still runs is no crash.
        leaveDuring(main, () -> askToDelete(root, "Firm portal (new)").getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    @Test
    public void aLoginSavedOnAnotherDeviceAppearsAfterSync() throws Exception {
        MainActivity main = unlockedVault(PASSPHRASE);
        View root = root(main);
        otherDeviceSaves("item-from-laptop", "Billing system", "accounts@firm.example");
        leaveAndReturn();
        waitUntil("synced row", () -> shows(root, "Billing system") && showsStart(root, "Synced · 1 items"));
        assertTrue(shows(root, "accounts@firm.example"));
    }

    @Test
    public void saveRefusesAnEmptyTitleAndAStaleVersionAndCanBeRetried() throws Exception {
        MainActivity main = unlockedVault(PASSPHRASE);
        View root = root(main);
        otherDeviceSaves("shared-login", "Shared login", "team@firm.example");
        leaveAndReturn();
        waitUntil("synced row", () -> shows(root, "Shared login") && showsStart(root, "Synced"));

        tap(root, "Shared login");
        ActivityController<EditItemActivity> editor = openStarted(EditItemActivity.class);
        EditItemActivity edit = editor.get();
        View form = root(edit);
        fields(form).get(0).setText("  ");
        tap(form, "Save");
        assertEquals("A title is required.", String.valueOf(edit.titleField.getError()));
        assertFalse(edit.isFinishing());

        // Meanwhile the other device saves a newer version: this one is refused by the server.
        otherDeviceSaves("shared-login", "Shared login", "changed@firm.example");
        fields(form).get(0).setText("Shared login (mine)");
        String refusal = "This item was changed on another device. Reload the vault and try again.";
        for (int attempt = 1; attempt <= 2; attempt++) {
            ShadowToast.reset();
            tap(form, "Save");
            waitUntil("refusal " + attempt, () -> refusal.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(edit.isFinishing());
        }
        editor.pause().stop().destroy();
    }
}

package au.com.alleza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import kotlin.Pair;


import vault.util.VaultUtils;

import app.vault.EditItemAction;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Adds or edits one login. The fields are prefilled from the extras written by
 * VaultUtils.createEditItemIntent; without them (the vault's "add" button) it is a new login.
 * EditItemAction mode 0 is the title bar action, mode 1 is Cancel and mode 2 is Save.
 */
public final class EditItemActivity extends AppCompatActivity {
    public static final int DEFAULT_CODE = 0;
    public EditText titleField;
    public EditText usernameField;
    public EditText passwordField;
    public EditText websiteField;
    public EditText notesField;
    public EditText folderField;
    /**
     * Null for a new login; EditItemAction then makes a fresh id and saves version 1.
     */
    public String entryId;
    public int entryVersion;
    public String entryType;
    /**
     * Save guard: set by EditItemAction when a save starts, cleared by saveLogin when it fails.
     */
    public boolean unusedFlag;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The password is shown in clear while editing.
        VaultUtils.setSecureWindow(this);
        Intent intent = getIntent();
        this.entryId = intent.getStringExtra("id");
        this.entryVersion = intent.getIntExtra("version", 0);
        String type = intent.getStringExtra("type");
        this.entryType = type != null ? type : "login";

        ViewGroup root = VaultUtils.createScreenLayout(this);
        Pair screen = VaultUtils.createScrollableScreen(this);
        // Height 0 with weight 1 lets the scroll view take the space left in root.
        root.addView((View) screen.getFirst(), new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        ViewGroup content = (ViewGroup) screen.getSecond();
        content.addView(VaultUtils.createTitleBar(this, this.entryId == null ? "Add login" : "Edit login", new EditItemAction(this, 0)));

        this.titleField = addField(content, "Title", "e.g. Firm portal", false, intent.getStringExtra("title"));
        this.usernameField = addField(content, "Username", "name@firm.example", false, intent.getStringExtra("username"));
        this.passwordField = addField(content, "Password", "Password", true, intent.getStringExtra("password"));
        this.websiteField = addField(content, "Website", "https://", false, intent.getStringExtra("url"));
        this.notesField = addField(content, "Notes", "Optional", false, intent.getStringExtra("notes"));
        this.folderField = addField(content, "Folder", "Firm", false, intent.getStringExtra("folder"));

        View saveButton = VaultUtils.createFilledButton(this, "Save", Integer.valueOf(R.drawable.ic_check_circle), new EditItemAction(this, 2));
        LinearLayout.LayoutParams saveLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        saveLp.topMargin = VaultUtils.dpToPx(this, 24);
        saveButton.setLayoutParams(saveLp);
        content.addView(saveButton);
        content.addView(VaultUtils.createOutlinedButton(this, "Cancel", Integer.valueOf(R.drawable.ic_close), new EditItemAction(this, 1)));

        setContentView(root);
    }

    /**
     * Adds one labelled input to content and returns its text field, holding value when given.
     */
    private EditText addField(ViewGroup content, String label, String placeholder, boolean isPassword, String value) {
        Pair field = VaultUtils.createInputField(this, label, placeholder, isPassword, 24);
        TextInputEditText input = (TextInputEditText) field.getSecond();
        if (value != null) {
            input.setText(value);
        }
        content.addView((View) field.getFirst());
        return input;
    }
}

package au.com.alleza;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.Pair;

import app.devices.AppColors;

import vault.util.VaultUtils;

import app.vault.RecoveryDialogListener;
import app.vault.RecoveryKitAction;
import app.vault.VaultStore;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Recovery kit screen: the saved recovery state, "Show recovery code" (RecoveryKitAction 1) and
 * "Create new recovery kit" (RecoveryKitAction 2). RecoveryKitAction 0 is the title bar action.
 */
public final class RecoveryKitActivity extends AppCompatActivity {
    public static final int NO_FLAGS = 0;
    /**
     * Set while a kit is being created, so a second tap starts nothing.
     */
    public boolean recoveryFlag;
    public TextView statusView;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The recovery code is shown on this screen.
        VaultUtils.setSecureWindow(this);

        ViewGroup root = VaultUtils.createScreenLayout(this);
        Pair screen = VaultUtils.createScrollableScreen(this);
        // Height 0 with weight 1 lets the scroll view take the space left in root.
        root.addView((View) screen.getFirst(), new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        ViewGroup content = (ViewGroup) screen.getSecond();
        content.addView(VaultUtils.createTitleBar(this, "Recovery Kit", new RecoveryKitAction(this, 0)));

        TextView intro = VaultUtils.createLabel(this, "A recovery kit lets you open the vault if you forget your master passphrase. Its code is shown once; write it down and keep it offline.", 14.0f, AppColors.MUTED_TEXT, 8);
        LinearLayout.LayoutParams introLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        introLp.topMargin = VaultUtils.dpToPx(this, 12);
        intro.setLayoutParams(introLp);
        content.addView(intro);

        TextView status = VaultUtils.createLabel(this, "", 14.0f, AppColors.CREAM, 8);
        LinearLayout.LayoutParams statusLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        statusLp.topMargin = VaultUtils.dpToPx(this, 16);
        statusLp.bottomMargin = VaultUtils.dpToPx(this, 12);
        status.setLayoutParams(statusLp);
        this.statusView = status;
        content.addView(status);
        refreshStatus();

        content.addView(VaultUtils.createFilledButton(this, "Show recovery code", Integer.valueOf(R.drawable.ic_key), new RecoveryKitAction(this, 1)));
        content.addView(VaultUtils.createOutlinedButton(this, "Create new recovery kit", Integer.valueOf(R.drawable.ic_refresh), new RecoveryKitAction(this, 2)));

        setContentView(root);
    }

    /**
     * Shows whether a kit was made, from has_recovery and recovery_created_at.
     */
    public final void refreshStatus() {
        SharedPreferences prefs = new VaultStore(this, 1).preferences;
        if (prefs.getBoolean("has_recovery", false)) {
            // recovery_created_at is stored as display text (VaultUtils.currentTimestamp), so it is shown as it is.
            this.statusView.setText("Recovery kit created: " + prefs.getString("recovery_created_at", "Not recorded"));
            this.statusView.setTextColor(AppColors.GREEN);
        } else {
            this.statusView.setText("No recovery kit has been created yet.");
            this.statusView.setTextColor(AppColors.GOLD);
        }
    }

    /**
     * Shows the code with an "I have stored it" box. RecoveryDialogListener keeps Done disabled
     * until the box is ticked and makes Copy copy the code without closing the dialog.
     */
    public final void showKitDialog(String code, String title) {
        TextView codeView = new TextView(this);
        codeView.setText(code);
        codeView.setTextSize(16.0F);
        codeView.setTextColor(AppColors.CREAM);
        // Monospace and selectable, as in the replacement code dialog.
        codeView.setTypeface(Typeface.MONOSPACE);
        codeView.setTextIsSelectable(true);
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText("I have stored it");
        checkBox.setTextColor(AppColors.CREAM);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(VaultUtils.dpToPx(this, 20), VaultUtils.dpToPx(this, 16), VaultUtils.dpToPx(this, 20), VaultUtils.dpToPx(this, 8));
        box.addView(codeView);
        box.addView(checkBox);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        AlertController.AlertParams params = builder.P;
        params.mTitle = title;
        params.mMessage = "Write this code down and keep it offline. It is not stored on the server or in the app.";
        params.mView = box;
        builder.setPositiveButton("Done", null);
        builder.setNeutralButton("Copy", null);
        AlertDialog dialog = builder.create();
        // Set before show() so the listener wires the buttons on the first show.
        dialog.setOnShowListener(new RecoveryDialogListener(dialog, checkBox, this, code, this));
        dialog.show();
    }
}

/*
 * Builds a settings screen with a biometric unlock switch, a note that follows the stored
 * biometric_enabled flag, and a lock button. Turning the switch off clears the setting at once
 * through VaultStore. Turning it on needs three things in turn: the vault key held in
 * VaultSession, an enrolled strong biometric, and an AES/GCM cipher set up with the biometric key.
 * That cipher then goes both to BiometricEnrollCallback and, wrapped in a CryptoObject, to the
 * prompt. Each failed step shows a toast and turns the switch back off.
 */
package au.com.alleza;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import kotlin.Pair;

import javax.crypto.Cipher;

import app.devices.AppColors;

import ui.FinishAction;

import vault.util.VaultUtils;

import app.vault.ActionRunner;
import app.vault.BiometricEnrollCallback;
import app.vault.VaultSession;
import app.vault.VaultStore;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Security settings: the biometric unlock switch with its note, and "Lock vault now"
 * (ActionRunner 1).
 */
public final class SecurityActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    public static final int NO_FLAGS = 0;
    /**
     * Created first in onCreate, because both the initial switch state and refreshBiometricNote
     * read biometric_enabled through it.
     */
    public VaultStore prefs;
    public SwitchCompat biometricSwitch;
    /**
     * Must be assigned before refreshBiometricNote runs, since that method writes into it without
     * a null check.
     */
    public TextView biometricNote;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.prefs = new VaultStore(this, 1);

        ViewGroup root = VaultUtils.createScreenLayout(this);
        Pair screen = VaultUtils.createScrollableScreen(this);
        // Height 0 with weight 1 lets the scroll view take the space left in root.
        root.addView((View) screen.getFirst(), new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        ViewGroup content = (ViewGroup) screen.getSecond();
        content.addView(VaultUtils.createTitleBar(this, "Security", new FinishAction(this)));

        LinearLayout switchRow = new LinearLayout(this);
        // The label sits beside the switch.
        switchRow.setOrientation(LinearLayout.HORIZONTAL);
        switchRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        rowLp.topMargin = VaultUtils.dpToPx(this, 12);
        switchRow.setLayoutParams(rowLp);
        TextView switchLabel = VaultUtils.createLabel(this, "Biometric unlock", 17.0f, AppColors.CREAM, 16);
        // Width 0 with weight 1 lets the label take the row's spare width, which pushes the switch
        // to the end of the row.
        switchLabel.setLayoutParams(new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.0f));
        switchRow.addView(switchLabel);
        SwitchCompat biometric = new SwitchCompat(this);
        // The state is set before the listener, so showing the stored state enrols nothing.
        biometric.setChecked(this.prefs.preferences.getBoolean("biometric_enabled", false));
        biometric.setOnCheckedChangeListener(this);
        this.biometricSwitch = biometric;
        switchRow.addView(biometric);
        content.addView(switchRow);

        TextView note = VaultUtils.createLabel(this, "", 13.0f, AppColors.MUTED_TEXT, 24);
        LinearLayout.LayoutParams noteLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        noteLp.topMargin = VaultUtils.dpToPx(this, 6);
        noteLp.bottomMargin = VaultUtils.dpToPx(this, 20);
        note.setLayoutParams(noteLp);
        this.biometricNote = note;
        content.addView(note);
        refreshBiometricNote();

        content.addView(VaultUtils.createFilledButton(this, "Lock vault now", Integer.valueOf(R.drawable.ic_lock), new ActionRunner(this, 1, this)));

        setContentView(root);
    }

    /**
     * Reads the flag again on every call, so the note matches whatever the store holds at that
     * moment rather than the switch position.
     */
    public final void refreshBiometricNote() {
        if (this.prefs.preferences.getBoolean("biometric_enabled", false)) {
            this.biometricNote.setText("Your fingerprint opens the vault on this device. Your master passphrase still works.");
        } else {
            this.biometricNote.setText("Turn on to open the vault with your fingerprint. It can be turned on while the vault is unlocked.");
        }
    }

    /**
     * On: encrypts the vault key under the biometric key once a fingerprint confirms it
     * (BiometricEnrollCallback). Off: clears the stored key and the flag.
     */
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The off path needs no key and no prompt, so it only updates the stored setting and the
        // note.
        if (!isChecked) {
            this.prefs.setBiometricEnabled(false);
            refreshBiometricNote();
            return;
        }
        // A null key means the vault is locked, so there is nothing to encrypt under the biometric
        // key.
        byte[] vaultKey = VaultSession.vaultKey;
        if (vaultKey == null) {
            Toast.makeText(this, "Unlock the vault with your passphrase first.", Toast.LENGTH_LONG).show();
            // Because the listener is already attached, this setChecked(false) calls
            // onCheckedChanged again with isChecked false. That runs setBiometricEnabled(false)
            // and refreshBiometricNote, so the stored flag and the note end up off as well.
            this.biometricSwitch.setChecked(false);
            return;
        }
        // Strong biometrics only, as the vault screen's offer asks.
        if (BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) != BiometricManager.BIOMETRIC_SUCCESS) {
            Toast.makeText(this, "No strong biometric is enrolled on this device.", Toast.LENGTH_SHORT).show();
            this.biometricSwitch.setChecked(false);
            return;
        }
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Encrypt mode, set up before the prompt because the prompt authenticates this
            // exact object.
            cipher.init(Cipher.ENCRYPT_MODE, VaultUtils.getOrCreateBiometricKey());
        } catch (Exception exception) {
            Toast.makeText(this, "Biometric setup failed.", Toast.LENGTH_SHORT).show();
            this.biometricSwitch.setChecked(false);
            return;
        }
        // The main executor delivers the callback's results on the UI thread. The callback gets
        // the vault key and the same cipher object that the prompt unlocks.
        BiometricPrompt prompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this), new BiometricEnrollCallback(vaultKey, this, cipher));
        BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Enable biometric unlock")
                .setNegativeButtonText("Cancel")
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .build();
        // The prompt allows only BIOMETRIC_STRONG with a Cancel button, and no device credential.
        // The outcome is handled by BiometricEnrollCallback, not by this method.
        prompt.authenticate(info, new BiometricPrompt.CryptoObject(cipher));
    }
}

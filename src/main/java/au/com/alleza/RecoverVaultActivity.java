/*
 * Recovers a vault from an offline recovery code on a secure screen built in code. onCreate shows
 * a recovery-code field, a red status label and a Continue button bound to RecoverVaultAction.
 * showNewPassphraseForm clears the same column and shows two passphrase fields whose button runs
 * SavePassphraseAction, and showReplacementCodeDialog suspends a coroutine until the user answers
 * a dialog showing a new code. Key bytes held in recoveryKeyBytes and vaultKeyBytes are zeroed in
 * onDestroy unless wiped is set.
 */
package au.com.alleza;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.Pair;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

import kotlinx.coroutines.CancellableContinuationImpl;

import app.devices.AppColors;

import vault.util.VaultUtils;

import app.vault.BooleanChoiceListener;
import app.vault.RecoverVaultAction;
import app.vault.RecoverVaultClickHandler;
import app.vault.RecoveryDialogShowListener;
import kotlin.coroutines.Continuation;
import app.vault.SavePassphraseAction;
import app.vault.VaultSession;
import app.vault.VaultStore;

public final class RecoverVaultActivity extends AppCompatActivity {
    public static final int NONE = 0;
    public VaultStore vaultSession;
    /**
     * A snapshot of VaultSession.generation, taken once in onCreate; it does not follow later
     * changes.
     */
    public long vaultId;

    public LinearLayout contentLayout;
    /**
     * onDestroy overwrites whichever arrays these two fields still reference, unless wiped is
     * true.
     */
    public byte[] recoveryKeyBytes;
    public byte[] vaultKeyBytes;
    public boolean wiped;
    public String passphrase;

    // Shows the replacement recovery code and suspends until the user
    // confirms, cancels or dismisses the dialog.
    public static final Object showReplacementCodeDialog(RecoverVaultActivity activity, String code,
            Continuation continuation) {
        // Follows the suspendCancellableCoroutine pattern: wrap the intercepted caller
        // continuation with resume mode 1, initialise cancellability, build and show the dialog,
        // then return getResult(), which is the suspension marker until a listener resumes cont.
        CancellableContinuationImpl cont = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        cont.initCancellability();
        TextView codeView = new TextView(activity);
        codeView.setText(code);
        codeView.setTextSize(16.0F);
        codeView.setTextColor(AppColors.CREAM);
        // Monospace, selectable text keeps similar characters apart and lets the user select the
        // code by hand.
        codeView.setTypeface(Typeface.MONOSPACE);
        codeView.setPadding(activity.dp(20), activity.dp(16), activity.dp(20), activity.dp(16));
        codeView.setTextIsSelectable(true);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        // The title, message, custom view and neutral label are written straight into the
        // builder's AlertParams, while the two buttons go through the setters.
        AlertController.AlertParams params = builder.P;
        params.mTitle = "Store the replacement recovery code";
        params.mMessage = "The old recovery code still works until you continue. Write this new code down and keep it offline; it cannot be shown again.";
        params.mView = codeView;
        params.mNeutralButtonText = "Copy";
        // Mode 0 is used only by the confirm button; Cancel and the cancel listener share mode 1,
        // so cancelling with back or a touch outside is handled the same as pressing Cancel.
        builder.setPositiveButton("I've stored it \u2014 continue", new BooleanChoiceListener(cont, 0));
        builder.setNegativeButton("Cancel", new BooleanChoiceListener(cont, 1));
        params.mOnCancelListener = new BooleanChoiceListener(cont, 1);
        AlertDialog dialog = builder.create();
        // The show listener gets the dialog, the activity and the code, and runs once show() has
        // displayed the dialog.
        dialog.setOnShowListener(new RecoveryDialogShowListener(dialog, activity, code));
        dialog.show();
        return cont.getResult();
    }

    public static final void showNewPassphraseForm(RecoverVaultActivity activity) {
        // Replaces the recovery-code screen so the column holds only this form; its title bar uses
        // handler mode 1 instead of the 0 used on the first screen.
        activity.contentLayout.removeAllViews();

        activity.contentLayout.addView(VaultUtils.createTitleBar(activity, "Set a new passphrase",
                new RecoverVaultClickHandler(activity, 1)));

        View desc = VaultUtils.createLabel(activity,
                "The recovery code is correct. Choose a new master passphrase. Your existing items stay encrypted with the recovered vault key.",
                14, AppColors.MUTED_TEXT, 8);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(-1, -2);
        descParams.topMargin = activity.dp(12);
        desc.setLayoutParams(descParams);
        activity.contentLayout.addView(desc);

        // createInputField returns a pair: the outer container, which receives the layout params
        // and is added to the column, and the edit text, which is handed to SavePassphraseAction.
        Pair newField = VaultUtils.createInputField(activity, "New master passphrase",
                "At least 12 characters", true, 24);
        LinearLayout newContainer = (LinearLayout) newField.getFirst();
        TextInputEditText newInput = (TextInputEditText) newField.getSecond();
        LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(-1, -2);
        newParams.topMargin = activity.dp(16);
        newContainer.setLayoutParams(newParams);
        activity.contentLayout.addView(newContainer);

        Pair confirmField = VaultUtils.createInputField(activity, "Confirm new passphrase",
                "Repeat the passphrase", true, 24);
        LinearLayout confirmContainer = (LinearLayout) confirmField.getFirst();
        TextInputEditText confirmInput = (TextInputEditText) confirmField.getSecond();
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(-1, -2);
        confirmParams.topMargin = activity.dp(10);
        confirmContainer.setLayoutParams(confirmParams);
        activity.contentLayout.addView(confirmContainer);

        TextView status = VaultUtils.createLabel(activity, "", 13, AppColors.RED, 8);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(-1, -2);
        statusParams.topMargin = activity.dp(10);
        status.setLayoutParams(statusParams);
        activity.contentLayout.addView(status);

        // Both inputs and the status label go to SavePassphraseAction; this method attaches no
        // other listeners to them.
        activity.contentLayout.addView(VaultUtils.createFilledButton(activity, "Set new passphrase",
                2131230902,
                new SavePassphraseAction(activity, newInput, confirmInput, status)));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VaultUtils.setSecureWindow(this);

        vaultSession = new VaultStore(this, 1);
        vaultId = VaultSession.generation;

        ViewGroup root = VaultUtils.createScreenLayout(this);
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        scroll.setClipToPadding(false);
        contentLayout = VaultUtils.createContentColumn(this);
        scroll.addView(contentLayout);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1f));
        setContentView(root);

        // Starts from an empty column, the same first step showNewPassphraseForm takes before
        // laying out its own form.
        contentLayout.removeAllViews();

        contentLayout.addView(VaultUtils.createTitleBar(this, "Recover Vault",
                new RecoverVaultClickHandler(this, 0)));

        View desc = VaultUtils.createLabel(this,
                "Enter the recovery code from the kit you stored offline. The code is not stored on the server or in the app.",
                14, AppColors.MUTED_TEXT, 8);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(-1, -2);
        descParams.topMargin = dp(12);
        desc.setLayoutParams(descParams);
        contentLayout.addView(desc);

        Pair recoveryField =
                VaultUtils.createInputField(this, "Recovery code",
                        "WRK1 \u2026 or the code from your existing kit", false,
                        24);
        LinearLayout recoveryContainer = (LinearLayout) recoveryField.getFirst();
        TextInputEditText recoveryInput = (TextInputEditText) recoveryField.getSecond();
        // Keep the recovery code out of autofill.
        recoveryInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        // The field allows several lines but shows at most three, so a long code wraps instead of
        // scrolling sideways.
        recoveryInput.setSingleLine(false);
        recoveryInput.setMaxLines(3);
        LinearLayout.LayoutParams recoveryWrap = new LinearLayout.LayoutParams(-1, -2);
        recoveryWrap.topMargin = dp(18);
        recoveryContainer.setLayoutParams(recoveryWrap);
        contentLayout.addView(recoveryContainer);

        TextView status = VaultUtils.createLabel(this, "", 13, AppColors.RED, 8);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(-1, -2);
        statusParams.topMargin = dp(10);
        status.setLayoutParams(statusParams);
        contentLayout.addView(status);

        // The recovery input and status label go to RecoverVaultAction in mode 0; onCreate itself
        // never reads the field.
        contentLayout.addView(VaultUtils.createFilledButton(this, "Continue",
                R.drawable.ic_chevron,
                new RecoverVaultAction(this, recoveryInput, status, 0)));
    }

    public final int dp(int v) {
        // Scales by the display density and truncates toward zero: at density 2.75, dp(20) gives
        // 55, and dp(18) gives 49 from 49.5.
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    @Override
    public final void onDestroy() {
        // When wiped is false, each key array still referenced is filled with zeros before the
        // activity is torn down; a null array is skipped.
        if (!wiped) {
            byte[] rk = recoveryKeyBytes;
            if (rk != null) Arrays.fill(rk, (byte) 0);
            byte[] vk = vaultKeyBytes;
            if (vk != null) Arrays.fill(vk, (byte) 0);
        }
        super.onDestroy();
    }

}

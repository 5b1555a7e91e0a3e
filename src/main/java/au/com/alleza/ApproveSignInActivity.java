/*
 * Builds the screen for approving a browser sign-in. It holds a six-cell code entry, a status
 * label, and Approve and Deny buttons wired to ApproveSignInAction with codes 1 and 2; the title
 * bar uses code 0. If the store has no device token, the status label says the device must be
 * paired, but the full screen is still shown. The code entry and status label are kept in fields,
 * and after setContentView a DelayedAction is posted to the code entry.
 */
package au.com.alleza;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.devices.AppColors;
import app.devices.CodeEntryView;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

import tasks.DelayedAction;

import vault.util.VaultUtils;

import app.vault.ApproveSignInAction;
import app.vault.VaultStore;

public final class ApproveSignInActivity extends AppCompatActivity {
    public static final int DEFAULT_STATE = 0;
    public TextView statusView;
    public boolean verified;
    public CodeEntryView codeInput;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Called first, before any view is built or shown.
        VaultUtils.setSecureWindow(this);
        // Only the device token is read from this store, near the end of onCreate.
        VaultStore store = new VaultStore(this, 1);

        ViewGroup root = VaultUtils.createScreenLayout(this);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.setClipToPadding(false);
        ViewGroup content = VaultUtils.createContentColumn(this);
        scrollView.addView(content);
        root.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1));
        content.addView(VaultUtils.createTitleBar(this, "Approve Sign-In", new ApproveSignInAction(this, 0)));

        // Despite the variable name, this is the laptop drawable, 82 dp square and centred
        // horizontally.
        View lockIcon = VaultUtils.createIcon(this, R.drawable.ic_laptop, 82, AppColors.MUTED_TEXT);
        LinearLayout.LayoutParams lockLp = new LinearLayout.LayoutParams(VaultUtils.dpToPx(this, 82), VaultUtils.dpToPx(this, 82));
        lockLp.gravity = 1;
        lockLp.topMargin = VaultUtils.dpToPx(this, 24);
        lockIcon.setLayoutParams(lockLp);
        content.addView(lockIcon);

        View headline = VaultUtils.createTextView(this, "Browser sign-in request", 21.0f, AppColors.CREAM, true, 17);
        LinearLayout.LayoutParams headlineLp = new LinearLayout.LayoutParams(-1, -2);
        headlineLp.topMargin = VaultUtils.dpToPx(this, 18);
        headline.setLayoutParams(headlineLp);
        content.addView(headline);

        TextView subtitle = VaultUtils.createLabel(this, "Enter the six-digit code shown in your browser", 14.0f, AppColors.MUTED_TEXT, 8);
        LinearLayout.LayoutParams subtitleLp = new LinearLayout.LayoutParams(-1, -2);
        subtitleLp.topMargin = VaultUtils.dpToPx(this, 8);
        subtitle.setLayoutParams(subtitleLp);
        content.addView(subtitle);

        CodeEntryView codeEntry = new CodeEntryView(this);
        // Reconfigure for six cells without a separator, rebuilding only when needed.
        if (6 != codeEntry.cellCount || codeEntry.showSeparator || codeEntry.cells.isEmpty()) {
            codeEntry.cellCount = 6;
            codeEntry.showSeparator = false;
            // rebuild recreates the cells from cellCount and showSeparator, so both are set before
            // it runs. An empty cell list forces this path even when the count and separator
            // already match.
            codeEntry.rebuild();
        }
        LinearLayout.LayoutParams codeLp = new LinearLayout.LayoutParams(-1, -2);
        codeLp.topMargin = VaultUtils.dpToPx(this, 26);
        codeEntry.setLayoutParams(codeLp);
        // Stored so the posted action at the end of onCreate can reach the entry view.
        this.codeInput = codeEntry;

        content.addView(codeEntry);
        // Starts empty; the pairing notice below is written into this label.
        TextView errorLabel = VaultUtils.createLabel(this, "", 13.0f, AppColors.RED, 8);
        LinearLayout.LayoutParams errorLp = new LinearLayout.LayoutParams(-1, -2);
        errorLp.topMargin = VaultUtils.dpToPx(this, 10);
        errorLabel.setLayoutParams(errorLp);
        this.statusView = errorLabel;

        content.addView(errorLabel);

        // The icon id is passed to the button helper as a boxed Integer.
        content.addView(VaultUtils.createFilledButton(this, "Approve", Integer.valueOf(R.drawable.ic_check_circle), new ApproveSignInAction(this, 1)));
        View denyButton = VaultUtils.createOutlinedButton(this, "Deny", Integer.valueOf(R.drawable.ic_close), new ApproveSignInAction(this, 2));
        content.addView(denyButton);

        // A missing token does not stop the buttons from being added; only the label text warns
        // the user.
        if (store.getDeviceToken() == null) {
            TextView status = this.statusView;
            // statusView was assigned a few lines above, so on this path the non-null branch runs.
            if (status != null) {
                status.setText("Pair this device before approving a sign-in.");
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("status");
                throw null;
            }
        }
        setContentView(root);

        View focusTarget = this.codeInput;
        if (focusTarget != null) {
            // Posting defers the work until the view's message queue runs it, which is after
            // setContentView has attached the layout. The first argument selects what
            // DelayedAction does with the view.
            focusTarget.post(new DelayedAction(14, focusTarget));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("codeInput");
            throw null;
        }
    }
}

/*
 * Keeps one content layout that is emptied and rebuilt by refresh and showLinkedCard; neither
 * swaps the activity's content view. clearContent runs first in both and nulls the form fields and
 * the Link button, so the click handlers only see fields from the current build. statusView always
 * points at the newest status line, or is null on the unpaired screen. refresh needs contentLayout
 * set and uses the token it reads at that moment, so onCreate assigns contentLayout before calling
 * it.
 */
package au.com.alleza;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import app.devices.AppColors;

import vault.util.VaultUtils;

import app.vault.ActionRunner;
import app.vault.MailLinkClickHandler;
import app.vault.ReadMailboxLinkKt;
import app.vault.VaultStore;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Links the firm mailbox to this device's account. refresh() rebuilds the screen: without a device
 * token it asks to pair first; otherwise it shows the mailbox fields, the Link button and the
 * status line, and reads the current link from the server. showLinkedCard replaces the fields with
 * the linked mailbox and an Unlink button. MailLinkClickHandler mode 0 is the title bar action,
 * mode 1 is Link and mode 2 is Unlink.
 */
public final class MailLinkActivity extends AppCompatActivity {
    public static final int DEFAULT_CODE = 0;
    /**
     * Created once in onCreate with kind 1. refresh reads the token through it on every call, so a
     * token saved after pairing takes effect on the next refresh.
     */
    public VaultStore prefs;
    /**
     * The inner layout of the scroll screen; every rebuild empties and refills it, so it must be
     * set before the first refresh.
     */
    public LinearLayout contentLayout;
    /**
     * These three are non-null only while the link form is shown: clearContent nulls them and only
     * the paired branch of refresh sets them again.
     */
    public AppCompatEditText mailboxField;
    public AppCompatEditText mailboxPasswordField;
    /**
     * Set by addStatusLine. refresh nulls it when unpaired because clearContent leaves it pointing
     * at a removed view.
     */
    public TextView statusView;
    public MaterialButton linkButton;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.prefs = new VaultStore(this, 1);

        ViewGroup root = VaultUtils.createScreenLayout(this);
        Pair screen = VaultUtils.createScrollableScreen(this);
        // A height of 0 with weight 1 gives the scroll container the root's remaining height.
        root.addView((View) screen.getFirst(), new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        this.contentLayout = (LinearLayout) screen.getSecond();
        setContentView(root);
        // This must run after contentLayout is assigned, since clearContent uses it straight away.
        refresh();
    }

    /**
     * Rebuilds the content from the stored device token, and starts reading the current link when
     * there is one.
     */
    public final void refresh() {
        LinearLayout content = clearContent(this);

        String token = this.prefs.getDeviceToken();
        // Null means not paired. A device with a positive device_id but no stored token gets
        // "signed-device" from VaultStore, so it sees the form, and that marker is passed on as
        // the token.
        if (token == null) {
            this.statusView = null;
            TextView pairNote = VaultUtils.createLabel(this, "Pair this device before linking a mailbox.", 14.0f, AppColors.MUTED_TEXT, 8);
            LinearLayout.LayoutParams pairLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            pairLp.topMargin = VaultUtils.dpToPx(this, 12);
            pairNote.setLayoutParams(pairLp);
            content.addView(pairNote);
            content.addView(VaultUtils.createFilledButton(this, "Pair this device", Integer.valueOf(R.drawable.ic_chevron), new ActionRunner(this, 0, this)));
            return;
        }

        TextView intro = VaultUtils.createLabel(this, "Enter your firm mailbox address and its password. The password is used only to link the mailbox.", 14.0f, AppColors.MUTED_TEXT, 8);
        LinearLayout.LayoutParams introLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        introLp.topMargin = VaultUtils.dpToPx(this, 12);
        intro.setLayoutParams(introLp);
        content.addView(intro);

        Pair mailbox = VaultUtils.createInputField(this, "Mailbox address", "name@firm.example", false, 24);
        content.addView((View) mailbox.getFirst());
        this.mailboxField = (AppCompatEditText) mailbox.getSecond();
        Pair password = VaultUtils.createInputField(this, "Mailbox password", "Password", true, 24);
        content.addView((View) password.getFirst());
        this.mailboxPasswordField = (AppCompatEditText) password.getSecond();

        // The status line is added before the button so it sits above Link, and it becomes
        // statusView.
        TextView status = addStatusLine(this, "Checking the mailbox link\u2026");

        this.linkButton = VaultUtils.createFilledButton(this, "Link mailbox", Integer.valueOf(R.drawable.ic_mail), new MailLinkClickHandler(this, 1));
        content.addView(this.linkButton);

        // lifecycleScope cancels the read when the activity is destroyed. The local status and
        // token are captured, so the result goes to this build's status line even if a later
        // rebuild replaces statusView.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> ReadMailboxLinkKt.readMailboxLink(this, status, token, cont));
    }

    /**
     * Replaces the content with the linked mailbox, a status line and the Unlink button.
     */
    public static final void showLinkedCard(MailLinkActivity activity, String mailbox) {
        // After linking, the form fields and Link button are null, so handlers for the form can no
        // longer find them.
        LinearLayout content = clearContent(activity);

        MaterialCardView card = new MaterialCardView(activity, null);
        card.setCardBackgroundColor(ColorStateList.valueOf(AppColors.NAVY_LIGHT));
        card.setStrokeColor(AppColors.SLATE_BORDER);
        card.setStrokeWidth(VaultUtils.dpToPx(activity, 1));
        card.setRadius(VaultUtils.dpToPxFloat(activity, 16.0f));
        card.setCardElevation(0.0f);
        LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        cardLp.topMargin = VaultUtils.dpToPx(activity, 12);
        card.setLayoutParams(cardLp);
        LinearLayout layout = new LinearLayout(activity);
        // The icon sits beside the text column.
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(VaultUtils.dpToPx(activity, 16), VaultUtils.dpToPx(activity, 16), VaultUtils.dpToPx(activity, 16), VaultUtils.dpToPx(activity, 16));
        layout.addView(VaultUtils.createIcon(activity, R.drawable.ic_mail, 30, AppColors.GOLD));
        LinearLayout textColumn = new LinearLayout(activity);
        textColumn.setOrientation(LinearLayout.VERTICAL);
        // A width of 0 with weight 1 lets the text column fill the width left beside the icon.
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.0f);
        textLp.setMarginStart(VaultUtils.dpToPx(activity, 14));
        textColumn.setLayoutParams(textLp);
        textColumn.addView(VaultUtils.createLabel(activity, "Linked mailbox", 12.0f, AppColors.MUTED_TEXT, 24));
        textColumn.addView(VaultUtils.createLabel(activity, mailbox, 16.0f, AppColors.CREAM, 16));
        layout.addView(textColumn);
        card.addView(layout);
        content.addView(card);

        // An empty status line re-points statusView at a view in this layout instead of the
        // removed form's.
        addStatusLine(activity, "");

        content.addView(VaultUtils.createOutlinedButton(activity, "Unlink", Integer.valueOf(R.drawable.ic_close), new MailLinkClickHandler(activity, 2)));
    }

    // Empties the screen down to its title bar; the fields of the previous content are dropped.
    private static LinearLayout clearContent(MailLinkActivity activity) {
        LinearLayout content = activity.contentLayout;
        // This also removes the title bar, so it is added again below on every rebuild.
        content.removeAllViews();
        activity.mailboxField = null;
        activity.mailboxPasswordField = null;
        activity.linkButton = null;
        content.addView(VaultUtils.createTitleBar(activity, "Link SOGo Mail", new MailLinkClickHandler(activity, 0)));
        return content;
    }

    // Adds the status line under the content so far; it becomes statusView.
    private static TextView addStatusLine(MailLinkActivity activity, String text) {
        TextView status = VaultUtils.createLabel(activity, text, 13.0f, AppColors.MUTED_TEXT, 8);
        LinearLayout.LayoutParams statusLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        statusLp.topMargin = VaultUtils.dpToPx(activity, 10);
        status.setLayoutParams(statusLp);
        activity.statusView = status;
        activity.contentLayout.addView(status);
        return status;
    }
}

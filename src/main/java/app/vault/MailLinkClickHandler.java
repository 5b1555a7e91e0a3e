package app.vault;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import au.com.alleza.MailLinkActivity;

import app.devices.AppColors;

/**
 * One handler serves three buttons. Action 0 closes the screen, 1 links a mailbox, and any other
 * value asks before unlinking.
 */
public final class MailLinkClickHandler implements k1.a_2 {
    public final int action;
    public final MailLinkActivity activity;

    public MailLinkClickHandler(MailLinkActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object a() {
        MailLinkActivity activity = this.activity;
        switch (action) {
            case 0:
                int code = MailLinkActivity.DEFAULT_CODE;
                activity.finish();
                return a1.h.c;
            case 1:
                VaultStore store = activity.prefs;
                String token = store.getDeviceToken();
                // Without a stored device token the screen is refreshed and no request is sent.
                if (token == null) {
                    activity.refresh();
                    break;
                } else {
                    m.y_2 mailboxInput = activity.mailboxField;
                    Editable editable;
                    String mailboxText;
                    String mailbox;
                    // A missing field or missing text yields an empty mailbox instead of null.
                    if (mailboxInput != null && (editable = mailboxInput.getText()) != null && (mailboxText = editable.toString()) != null) {
                        mailbox = r1.b_2.d0(mailboxText).toString();
                    } else {
                        mailbox = null;
                    }
                    if (mailbox == null) mailbox = "";
                    m.y_2 passwordInput = activity.mailboxPasswordField;
                    Editable passwordEditable;
                    String password;
                    if (passwordInput != null && (passwordEditable = passwordInput.getText()) != null) {
                        password = passwordEditable.toString();
                    } else {
                        password = null;
                    }
                    if (password == null) password = "";
                    // If either value fails the r1.b_2.b0 check, an error is shown in red and
                    // nothing is sent.
                    if (r1.b_2.b0(mailbox) || r1.b_2.b0(password)) {
                        TextView statusView = activity.statusView;
                        if (statusView != null) {
                            statusView.setTextColor(AppColors.RED);
                        }
                        TextView statusView2 = activity.statusView;
                        if (statusView2 != null) {
                            statusView2.setText("Enter the mailbox address and password.");
                        }
                    } else {
                        View linkButton = activity.linkButton;
                        if (linkButton != null) {
                            // The button is disabled before the task starts so a second tap cannot
                            // start another link request. Nothing here enables it again.
                            linkButton.setEnabled(false);
                        }
                        TextView statusView = activity.statusView;
                        if (statusView != null) {
                            statusView.setTextColor(AppColors.MUTED_TEXT);
                        }
                        TextView statusView2 = activity.statusView;
                        if (statusView2 != null) {
                            statusView2.setText("Verifying mailbox…");
                        }
                        // Runs in the activity's lifecycle scope. Token, mailbox and password are
                        // handed to the task as they are now.
                        s1.u_2.f(androidx.lifecycle.P_2.e(activity), null, new LinkMailboxTask(activity, token, mailbox, password, null), 3);
                    }
                }
                break;
            default:
                int code2 = MailLinkActivity.DEFAULT_CODE;
                C0.f_2 builder = new C0.f_2(activity);
                g.b_2 params = (g.b_2) builder.b;
                params.d = "Unlink this mailbox?";
                params.f = "The mailbox stays with the firm; only the WebAuth link is removed.";
                builder.b("Cancel", null);
                // Only the Unlink button does anything. Cancel has no listener and just dismisses
                // the dialog.
                builder.c("Unlink", new UnlinkMailboxListener(activity));
                builder.d();
                break;
        }
        return a1.h.c;
    }
}

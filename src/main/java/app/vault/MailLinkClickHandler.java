/*
 * Handles the three buttons of the mailbox-link screen, chosen by the action code: close the
 * screen, link a mailbox, or confirm unlinking. Linking reads the mailbox and password fields and
 * reports empty input in the status line; otherwise it disables the link button, shows a progress
 * message and launches linkMailbox on the activity's lifecycle scope. Unlinking only shows a
 * confirmation dialog, and the request itself is started by UnlinkMailboxListener when the user
 * confirms. The activity's views may be null, and each is checked before use.
 */
package app.vault;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import au.com.alleza.MailLinkActivity;

import app.devices.AppColors;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class MailLinkClickHandler implements Function0 {
    public final int action;
    public final MailLinkActivity activity;

    public MailLinkClickHandler(MailLinkActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        MailLinkActivity activity = this.activity;
        switch (action) {
            case 0:
                int code = MailLinkActivity.DEFAULT_CODE;
                activity.finish();
                // Returns directly and skips the shared return at the end.
                return Unit.INSTANCE;
            case 1:
                VaultStore store = activity.prefs;
                String token = store.getDeviceToken();
                // Without a stored device token nothing is sent; the screen is refreshed instead.
                if (token == null) {
                    activity.refresh();
                    break;
                } else {
                    AppCompatEditText mailboxInput = activity.mailboxField;
                    Editable editable;
                    String mailboxText;
                    String mailbox;
                    // A missing field, Editable or text collapses to an empty string. The mailbox
                    // is trimmed, so "  box  " becomes "box".
                    if (mailboxInput != null && (editable = mailboxInput.getText()) != null && (mailboxText = editable.toString()) != null) {
                        mailbox = StringsKt.trim(mailboxText).toString();
                    } else {
                        mailbox = null;
                    }
                    if (mailbox == null) mailbox = "";
                    AppCompatEditText passwordInput = activity.mailboxPasswordField;
                    Editable passwordEditable;
                    String password;
                    // The password is not trimmed, so leading and trailing spaces are kept and
                    // sent as typed.
                    if (passwordInput != null && (passwordEditable = passwordInput.getText()) != null) {
                        password = passwordEditable.toString();
                    } else {
                        password = null;
                    }
                    if (password == null) password = "";
                    // isBlank also rejects whitespace-only values, so a password made only of
                    // spaces is refused here.
                    if (StringsKt.isBlank(mailbox) || StringsKt.isBlank(password)) {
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
                            // The button is disabled before launch, so this handler cannot start a
                            // second request from it; nothing here enables it again.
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
                        // These final copies let the lambda capture the values, because Java
                        // lambdas need effectively final locals.
                        final String mailboxValue = mailbox, passwordValue = password;
                        // lifecycleScope cancels the coroutine when the activity is destroyed.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> LinkMailboxKt.linkMailbox(activity, token, mailboxValue, passwordValue, cont));
                    }
                }
                break;
            default:
                int code2 = MailLinkActivity.DEFAULT_CODE;
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                AlertController.AlertParams params = builder.P;
                params.mTitle = "Unlink this mailbox?";
                params.mMessage = "The mailbox stays with the firm; only the WebAuth link is removed.";
                // Cancel has no listener, so it only dismisses the dialog.
                builder.setNegativeButton("Cancel", null);
                builder.setPositiveButton("Unlink", new UnlinkMailboxListener(activity));
                builder.show();
                break;
        }
        return Unit.INSTANCE;
    }
}

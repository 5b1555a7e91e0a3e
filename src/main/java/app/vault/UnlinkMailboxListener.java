package app.vault;

import android.content.DialogInterface;

import au.com.alleza.MailLinkActivity;

public final class UnlinkMailboxListener implements DialogInterface.OnClickListener {
    public final MailLinkActivity activity;

    public UnlinkMailboxListener(MailLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MailLinkActivity activity = this.activity;
        VaultStore store = activity.prefs;
        String token = store.getDeviceToken();
        // Without a stored device token the confirmed dialog does nothing and shows no message.
        if (token == null) {
            return;
        }
        // The unlink request runs in the activity's lifecycle scope.
        s1.u_2.f(androidx.lifecycle.P_2.e(activity), null, new UnlinkMailboxTask(activity, token, null), 3);
    }
}

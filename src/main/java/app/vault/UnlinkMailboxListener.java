/*
 * Listener set on the Unlink button of the confirmation dialog built in MailLinkClickHandler. On
 * click it reads the device token from the activity's store and, when one exists, launches
 * unlinkMailbox on the activity's lifecycle scope; without a token it returns and sends nothing.
 */
package app.vault;

import android.content.DialogInterface;

import androidx.lifecycle.LifecycleOwnerKt;

import au.com.alleza.MailLinkActivity;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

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
        if (token == null) {
            return;
        }
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> UnlinkMailboxKt.unlinkMailbox(activity, token, cont));
    }
}

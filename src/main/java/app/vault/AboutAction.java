/*
 * Maps an integer kind to one of four actions on an about screen, run when this object is called
 * as a no-argument Kotlin function. Kind 0 closes the activity. Kinds 1 and 2 each open a fixed
 * web page through the activity's openUrl. Any other kind starts a SENDTO intent for a mailto
 * address. Every branch returns Unit, so the object fits callers that expect Function0.
 */
package app.vault;

import android.content.Intent;
import android.net.Uri;

import au.com.alleza.AboutActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AboutAction implements Function0 {
    public final AboutActivity activity;

    /**
     * Selects the branch in invoke; every value other than 0, 1 and 2 falls through to the mail
     * branch.
     */
    public final int kind;

    public AboutAction(AboutActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                AboutActivity this$0 = this.activity;
                int i = AboutActivity.NO_FLAGS;
                this$0.finish();
                return Unit.INSTANCE;
            }
            case 1: {
                AboutActivity this$02 = this.activity;
                int i2 = AboutActivity.NO_FLAGS;
                this$02.openUrl("https://keyring.example/keyring-privacy.html");
                return Unit.INSTANCE;
            }
            case 2: {
                AboutActivity this$03 = this.activity;
                int i3 = AboutActivity.NO_FLAGS;
                this$03.openUrl("https://keyring.example/keyring-terms.html");
                return Unit.INSTANCE;
            }
            default: {
                AboutActivity this$04 = this.activity;
                int i4 = AboutActivity.NO_FLAGS;
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:admin@keyring.example"));
                this$04.startActivity(intent);
                return Unit.INSTANCE;
            }
        }
    }
}

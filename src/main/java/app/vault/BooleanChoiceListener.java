package app.vault;

import android.content.DialogInterface;

import s1.e_2;

/**
 * Passes a yes/no answer to continuation: TRUE for kind 0, FALSE for any other kind.
 */
public final class BooleanChoiceListener implements DialogInterface.OnClickListener {
    public final e_2 continuation;

    public final int kind;

    public BooleanChoiceListener(e_2 continuation, int kind) {
        this.kind = kind;
        this.continuation = continuation;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

        switch (kind) {
            default: {
                e_2 continuation = this.continuation;
                // The answer is passed only while q() returns true. Otherwise the click does
                // nothing.
                if (continuation.q())
                    continuation.b(Boolean.FALSE);
                return;
            }
            case 0: {
                e_2 continuation2 = this.continuation;
                if (continuation2.q())
                    continuation2.b(Boolean.TRUE);
                return;
            }
        }
    }
}

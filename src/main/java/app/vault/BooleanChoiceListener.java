/*
 * Resumes a suspended coroutine with a yes/no answer from a dialog. Kind 0 answers true and any
 * other kind answers false; cancelling the dialog is routed through onClick. The isActive check
 * means only the first callback resumes the continuation, so a later click, or a cancel after a
 * click, is ignored rather than resuming it twice.
 */
package app.vault;

import android.content.DialogInterface;

import kotlinx.coroutines.CancellableContinuation;

public final class BooleanChoiceListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    public final CancellableContinuation<? super Boolean> continuation;

    /**
     * 0 means true; every other value means false.
     */
    public final int kind;

    public BooleanChoiceListener(CancellableContinuation<? super Boolean> continuation, int kind) {
        this.kind = kind;
        this.continuation = continuation;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

        switch (kind) {
            default: {
                CancellableContinuation<? super Boolean> continuation = this.continuation;
                if (continuation.isActive())
                    continuation.resumeWith(Boolean.FALSE);
                return;
            }
            case 0: {
                CancellableContinuation<? super Boolean> continuation2 = this.continuation;
                if (continuation2.isActive())
                    continuation2.resumeWith(Boolean.TRUE);
                return;
            }
        }
    }

    /** Cancelling the dialog (Back, or a tap outside) answers as a click of this kind does. */
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        onClick(dialogInterface, 0);
    }
}

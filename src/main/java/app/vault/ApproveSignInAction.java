/*
 * Handles the two actions of a sign-in approval screen: kind 1 checks the entered browser code and
 * starts the approval, and any other kind closes the activity. The approve path reads the paired
 * device token from a VaultStore and requires the trimmed code to be exactly six characters. It
 * then sets the activity's verified flag, shows a checking message, and launches
 * showApproveSignInDialog in the activity's lifecycle scope with the code and token.
 */
package app.vault;

import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

import app.devices.AppColors;
import app.devices.CodeEntryView;

import au.com.alleza.ApproveSignInActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ApproveSignInAction implements Function0 {
    public final ApproveSignInActivity activity;

    /**
     * 1 selects the approve path; every other value, including 0, finishes the activity.
     */
    public final int kind;

    public ApproveSignInAction(ApproveSignInActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {

        switch (kind) {
            default: {
                ApproveSignInActivity this$0 = this.activity;
                int i = ApproveSignInActivity.DEFAULT_STATE;
                this$0.finish();
                return Unit.INSTANCE;
            }
            case 1: {
                ApproveSignInActivity this$02 = this.activity;
                // Once a code has passed the checks below, further taps return here. The flag is
                // set before the coroutine launches, so a quick double tap cannot start two
                // approvals.
                if (this$02.verified)
                    return Unit.INSTANCE;
                String token = new VaultStore(this$02, 1).getDeviceToken();
                if (token == null) {
                    TextView status = this$02.statusView;
                    if (status == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    status.setText("Pair this device before approving a sign-in.");
                    return Unit.INSTANCE;
                }
                CodeEntryView codeEntryView = this$02.codeInput;
                if (codeEntryView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("codeInput");
                    throw null;
                }
                // Length is the only check made here. For example, " 123456 " trims to six
                // characters and proceeds, while "12345" shows the prompt below.
                String obj = StringsKt.trim(codeEntryView.getText()).toString();
                if (obj.length() != 6) {
                    TextView status = this$02.statusView;
                    if (status == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("status");
                        throw null;
                    }
                    status.setText("Enter the six-digit code from your browser.");
                    return Unit.INSTANCE;
                }
                this$02.verified = true;
                TextView status;
                status = this$02.statusView;
                if (status == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                // Switches the status text to the muted colour for the progress message.
                status.setTextColor(AppColors.MUTED_TEXT);
                status = this$02.statusView;
                if (status == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("status");
                    throw null;
                }
                status.setText("Checking the code\u2026");
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this$02), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> ShowApproveSignInDialogKt.showApproveSignInDialog(this$02, obj, token, cont));
                return Unit.INSTANCE;
            }
        }

    }
}

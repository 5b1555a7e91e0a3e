/*
 * Handles a dialog's confirm button by launching one of three coroutines, chosen by kind. Kind 0
 * approves a sign-in from an ApproveSignInActivity, kind 1 deactivates the other devices from a
 * DevicesFragment, and any other kind removes one device. host, text and extra are untyped and
 * cast in each branch, so the caller must pair each kind with matching types: kind 0 needs an
 * activity and a String extra, kind 1 a fragment and a Context, and the rest a fragment and a
 * DeviceInfo.
 */
package app.vault;

import android.content.Context;
import android.content.DialogInterface;

import androidx.lifecycle.LifecycleOwnerKt;

import app.devices.DeactivateOthersKt;
import app.devices.DevicesFragment;
import app.devices.RemoveDeviceCoroutineKt;

import au.com.alleza.ApproveSignInActivity;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final Object extra;

    public final String text;

    public final Object host;

    /**
     * The which argument of onClick is ignored; only this field picks the branch.
     */
    public final int kind;


    public ConfirmClickListener(final Object host, final String text, final Object extra, final int kind) {
        this.kind=kind;
        this.host = host;
        this.text = text;
        this.extra = extra;
    }

    /**
     * Fixes kind to 1 and stores the context as extra, for the deactivate-others branch.
     */
    public ConfirmClickListener(final DevicesFragment this$0, final Context context, final String text) {
        this.kind=1;this.host=this$0;
        this.extra = context;
        this.text = text;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0: {
                ApproveSignInActivity activity = (ApproveSignInActivity) this.host;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> ApproveSignInRequestKt.ApproveSignInRequest(activity, this.text, (String) this.extra, cont));
                return;
            }
            case 1: {
                DevicesFragment this$0 = (DevicesFragment) this.host;
                // The fragment branches launch in the view's lifecycle scope, so their work is
                // cancelled when the fragment's view is destroyed.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this$0.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> DeactivateOthersKt.deactivateOthers(this$0, (Context) this.extra, this.text, cont));
                return;
            }
            default: {
                DevicesFragment this$02 = (DevicesFragment) this.host;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this$02.getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> RemoveDeviceCoroutineKt.RemoveDeviceCoroutine(this.text, (DeviceInfo) this.extra, this$02, cont));
                return;
            }
        }
    }
}

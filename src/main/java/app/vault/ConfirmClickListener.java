package app.vault;

import android.content.Context;
import android.content.DialogInterface;

import androidx.lifecycle.P_2;

import app.devices.DeactivateOthersCoroutine2;
import app.devices.DevicesFragment;
import app.devices.RemoveDeviceCoroutine;

import au.com.alleza.ApproveSignInActivity;

/**
 * Confirms a dialog choice. Kind 0 approves a sign-in, kind 1 deactivates other devices, and any
 * other kind removes the device held in extra.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final Object extra;

    public final String text;

    public final Object host;

    public final int kind;


    /**
     * extra must match kind: a String for kind 0, a Context for kind 1, otherwise a DeviceInfo. A
     * mismatch throws ClassCastException only when clicked.
     */
    public ConfirmClickListener(final Object host, final String text, final Object extra, final int kind) {
        this.kind=kind;
        this.host = host;
        this.text = text;
        this.extra = extra;
    }

    /**
     * This constructor always sets kind 1, so extra is the Context used for deactivating other
     * devices.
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
                s1.u_2.f(P_2.e(activity), null, new ApproveSignInCoroutine(activity, this.text, (String) this.extra, null), 3);
                return;
            }
            case 1: {
                DevicesFragment this$0 = (DevicesFragment) this.host;
                s1.u_2.f(P_2.e(this$0.n()), null, new DeactivateOthersCoroutine2(this$0, (Context) this.extra, this.text, null), 3);
                return;
            }
            default: {
                DevicesFragment this$02 = (DevicesFragment) this.host;
                s1.u_2.f(P_2.e(this$02.n()), null, new RemoveDeviceCoroutine(null, this.text, (DeviceInfo) this.extra, this$02), 3);
                return;
            }
        }
    }
}

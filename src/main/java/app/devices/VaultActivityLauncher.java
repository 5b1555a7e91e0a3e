/*
 * Deferred action from the vault screen that opens one of three activities picked at construction:
 * 0 the recovery kit, 1 vault recovery, and any other value device pairing.
 */
package app.devices;

import android.content.Context;
import android.content.Intent;

import au.com.alleza.PairDeviceActivity;
import au.com.alleza.RecoverVaultActivity;
import au.com.alleza.RecoveryKitActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VaultActivityLauncher implements Function0 {
    /**
     * Values above 1 and all negatives fall to the default branch, the pairing screen.
     */
    public final int which;
    public final VaultFragment fragment;
    public final Context context;

    public VaultActivityLauncher(VaultFragment vaultFragment, Context context, int i) {
        this.which = i;
        this.fragment = vaultFragment;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        int i = this.which;
        Context context = this.context;
        VaultFragment vaultFragment = this.fragment;
        switch (i) {
            case 0:
                Intent intent = new Intent(context, RecoveryKitActivity.class);
                vaultFragment.startActivity(intent);
                break;
            case 1:
                Intent intent2 = new Intent(context, RecoverVaultActivity.class);
                vaultFragment.startActivity(intent2);
                break;
            default:
                Intent intent3 = new Intent(context, PairDeviceActivity.class);
                vaultFragment.startActivity(intent3);
                break;
        }
        // Every branch returns Unit, since a Function0 used for click handling needs no result.
        return Unit.INSTANCE;
    }
}

package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import au.com.alleza.AboutActivity;
import au.com.alleza.R;
import au.com.alleza.RecoveryKitActivity;
import au.com.alleza.SecurityActivity;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import vault.util.VaultUtils;

/**
 * Fifth tab built in code: a header and rows for the screens the other tabs don't reach (security
 * settings, the recovery kit while the vault is unlocked, and About).
 */
public final class OtherFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Context context = requireContext();
        Pair pair = VaultUtils.createScrollableScreen(context);
        ScrollView scrollView = (ScrollView) pair.getFirst();
        LinearLayout linearLayout = (LinearLayout) pair.getSecond();
        // No back action: this is a top-level tab.
        linearLayout.addView(VaultUtils.createTitleBar(context, "Other", null));
        linearLayout.addView(VaultUtils.createListItemCard(context, R.drawable.ic_fingerprint, "Security", "Biometric unlock and locking the vault", new OtherLauncher(this, SecurityActivity.class)));
        linearLayout.addView(VaultUtils.createListItemCard(context, R.drawable.ic_key, "Recovery Kit", "Create or show the vault's recovery code", new OtherLauncher(this, RecoveryKitActivity.class)));
        linearLayout.addView(VaultUtils.createListItemCard(context, R.drawable.ic_sombrero, "About", "Version, policies and support", new OtherLauncher(this, AboutActivity.class)));
        return scrollView;
    }
}

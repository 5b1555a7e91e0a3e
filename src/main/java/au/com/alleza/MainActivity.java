/*
 * Hosts the app's bottom-navigation shell. onCreate inflates the layout and binds the navigation
 * bar, restores the paired device from preferences, and registers a process lifecycle observer and
 * a vault-session listener; onDestroy removes both again. Tab changes go through selectTab or the
 * bar's NavItemListener into showTab, which adjusts the window for the vault and devices tabs and
 * swaps a new fragment into contentFrame. onResume retries a deferred switch to the vault tab
 * through restoreHomeTab and, when a device token and fine-location permission are present,
 * launches a location report. Destroying the activity while it is finishing locks the vault.
 */
package au.com.alleza;

import androidx.core.content.ContextCompat;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import databinding.ActivityMainBinding;

import app.belverix.NavigationListener;

import androidx.appcompat.app.AppCompatActivity;

import navigation.NavItemListener;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import app.devices.DevicesFragment;
import app.devices.HomeFragment;
import ui.OtherFragment;
import app.devices.SettingsFragment;
import app.devices.VaultFragment;

import vault.util.VaultUtils;

import app.vault.DeviceAuth;
import app.vault.ReportLocationKt;
import app.vault.LockTimeoutRunnable;
import app.vault.VaultLockObserver;
import app.vault.VaultSession;
import app.vault.VaultStore;

public final class MainActivity extends AppCompatActivity {
    public static final int NONE = 0;
    public ActivityMainBinding binding;
    /**
     * Bound to the main looper so posted work runs on the UI thread; onDestroy removes
     * tabRestoreTask from it so a pending run does not happen after destruction.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public long lastPauseTime;
    /**
     * When true, restoreHomeTab switches to the vault tab and clears it, but only once a fragment
     * commit is allowed.
     */
    public boolean tabPending;
    public final LockTimeoutRunnable tabRestoreTask = new LockTimeoutRunnable(this, 0);

    public final NavigationListener vaultListener = new NavigationListener(1, this);

    public final VaultLockObserver sessionCallback = new VaultLockObserver(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the root keeps no parent layout params; the root must be
        // a LinearLayout because it is cast to one below.
        View vc = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        // missingId tracks which required view is being searched for, so the exception at the end
        // names the first one not found: bottomNav if that search fails, contentFrame if only the
        // second one does.
        int missingId = R.id.bottomNav;
        FrameLayout contentFrame = null;
        // Required views are looked up among the children of the inflated root.
        BottomNavigationView bottomNav = null;
        if (vc instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) vc;
            int childCount = group.getChildCount();
            // Each direct child and its descendants are searched, but not the root itself, so the
            // view must sit below one of the root's children.
            for (int index = 0; index < childCount; index++) {
                View child = group.getChildAt(index).findViewById(R.id.bottomNav);
                if (child != null) {
                    bottomNav = (BottomNavigationView) child;
                    break;
                }
            }
        }
        if (bottomNav != null) {
            missingId = R.id.contentFrame;
            if (vc instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) vc;
                int childCount = group.getChildCount();
                for (int index = 0; index < childCount; index++) {
                    View child = group.getChildAt(index).findViewById(R.id.contentFrame);
                    if (child != null) {
                        contentFrame = (FrameLayout) child;
                        break;
                    }
                }
            }
            if (contentFrame != null) {
                LinearLayout root = (LinearLayout) vc;
                binding = new ActivityMainBinding(root, bottomNav);
                setContentView(root);

                // Restore the device this install was paired with.
                int savedDeviceId = getSharedPreferences("webauth_vault", MODE_PRIVATE)
                        .getInt("device_id", 0);
                // A stored id above zero, for example 42, becomes a DeviceAuth; the default 0 or a
                // negative value leaves no device info set.
                VaultUtils.deviceInfo = savedDeviceId > 0 ? new DeviceAuth(savedDeviceId) : null;

                ProcessLifecycleOwner.get().getLifecycle().addObserver(sessionCallback);
                // addIfAbsent keeps this listener from being added twice; onDestroy removes the
                // same instance.
                VaultSession.listeners.addIfAbsent(vaultListener);

                binding.bottomNav.setOnItemSelectedListener(new NavItemListener(this));

                // Only a fresh launch picks the starting tab. The intent's tab extra chooses it,
                // defaulting to home, and showTab runs only when nothing occupies contentFrame
                // yet.
                if (savedInstanceState == null) {
                    Intent startIntent = getIntent();
                    int startTab = startIntent.getIntExtra("tab", R.id.nav_home);
                    binding.bottomNav.setSelectedItemId(startTab);
                    if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null) {
                        showTab(startTab);
                    }
                }
                return;
            }
        }
        // Reached when either required view is missing; the message shows the resource name of
        // missingId rather than the raw integer.
        String resName = vc.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }

    @Override
    public final void onDestroy() {
        mainHandler.removeCallbacks(tabRestoreTask);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(sessionCallback);
        VaultSession.listeners.remove(vaultListener);
        // Locking only when finishing keeps a recreation, such as a configuration change, from
        // locking the vault, while finish() or backing out does lock it.
        if (isFinishing()) {
            VaultSession.lockVault();
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 0 means no tab was requested, because Android resource ids are never 0; any other value
        // goes through selectTab so the bar and content stay in step.
        int tab = intent.getIntExtra("tab", 0);
        if (tab != 0) {
            selectTab(tab);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        restoreHomeTab();

        // Launch the location update when a device token exists and location
        // permission has been granted.
        String devToken = new VaultStore(this, 1).getDeviceToken();
        if (devToken != null && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            // The coroutine runs in the activity's lifecycle scope, so it is cancelled if the
            // activity is destroyed before the report completes.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> ReportLocationKt.reportLocation(devToken, this, cont));
        }
    }

    public final void restoreHomeTab() {
        // Each guard returns with tabPending still set, so a switch that cannot be committed, for
        // example after state is saved, when commit() would throw, is retried on the next
        // onResume.
        if (!tabPending) return;
        if (isFinishing() || isDestroyed()) return;
        if (getSupportFragmentManager().isStateSaved()) return;
        tabPending = false;
        // The item is selected only when it differs, and showTab is then called directly so the
        // vault fragment is placed even if the bar was already on that tab.
        if (binding.bottomNav.getSelectedItemId() != R.id.nav_vault) {
            binding.bottomNav.setSelectedItemId(R.id.nav_vault);
        }
        showTab(R.id.nav_vault);
    }

    public final void selectTab(int tabId) {
        if (binding.bottomNav.getSelectedItemId() == tabId) {
            // The navigation bar won't re-fire its listener for the already
            // selected tab, so call the swap directly.
            showTab(tabId);
        } else {
            binding.bottomNav.setSelectedItemId(tabId);
        }
    }

    public final void showTab(int tabId) {
        if (tabId == R.id.nav_vault || tabId == R.id.nav_devices) {
            VaultUtils.setSecureWindow(this);
        } else {
            getWindow().clearFlags(8192);
        }
        // Any unmatched id, including nav_home, falls through to HomeFragment; a new instance is
        // created on every call, even for the tab already shown.
        Fragment tabFragment;
        if (tabId == R.id.nav_vault) {
            tabFragment = new VaultFragment();
        } else if (tabId == R.id.nav_devices) {
            tabFragment = new DevicesFragment();
        } else if (tabId == R.id.nav_settings) {
            tabFragment = new SettingsFragment();
        } else if (tabId == R.id.nav_other) {
            tabFragment = new OtherFragment();
        } else {
            tabFragment = new HomeFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fades apply to entering and exiting fragments; the 0, 0 pair leaves pops unanimated,
        // and the transaction is never added to the back stack.
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, 0, 0);
        ft.replace(R.id.contentFrame, tabFragment);
        // commit() is asynchronous, so the new fragment is not in contentFrame until the
        // transaction executes.
        ft.commit();
    }
}

/*
 * Runs a password vault screen that moves between pairing, vault creation, unlock, a loading state
 * and the login list. It does this by clearing one host FrameLayout and building the next screen
 * in code. onCreateView creates the store and the host, and onViewCreated then either shows the
 * pair screen or hands off to checkDevice, which shows a progress screen while a coroutine runs. A
 * key held in VaultSession lets showUnlockScreen and showVaultScreen go straight to the list, and
 * the state field records the last screen built so onResume can pick up from it. The list screen
 * keeps the full decrypted entries and applySearchFilter rebuilds the adapter contents from them.
 */
package app.devices;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.appcompat.app.AlertController;
import androidx.fragment.app.Fragment;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import app.vault.ActionRunner;
import app.vault.SavePassphraseAction;
import app.vault.DialogClickListener;
import app.vault.KdfConfig;
import app.vault.VaultItem;
import app.vault.VaultSession;
import app.vault.VaultStore;
import au.com.alleza.R;
import vault.util.VaultUtils;

/**
 * Every screen is built in code. The view fields below always point at the views of the most
 * recent build, because each rebuild replaces them.
 */
public final class VaultFragment extends Fragment {
    /**
     * Created in onCreateView. Each read goes through a check that throws an
     * uninitialized-property exception while it is still null, so no method below may run before
     * the view is created.
     */
    public VaultStore prefs;
    /**
     * The only container for screen content. Each screen method removes all its children and then
     * adds its own root, so just one screen is ever attached.
     */
    public FrameLayout stateHost;
    /**
     * Cached KDF settings. unlockWithPassphrase uses them when set and otherwise reads them from
     * prefs.
     */
    public KdfConfig vaultKey;
    /**
     * The sync coroutine started by openVaultIfUnlocked. That method cancels the old job before
     * launching a new one, and onDestroyView cancels and clears it.
     */
    public Job unlockJob;
    /**
     * This field and the three below stay null until showVaultScreen builds them, which is why
     * applySearchFilter guards each of them.
     */
    public LoginListAdapter adapter;
    public EditText searchField;
    public TextView emptyView;
    public TextView footerText;
    /**
     * The last screen built. onResume branches on it, and LOADING and CREATE lead to no action
     * there.
     */
    public VaultState state = VaultState.LOADING;
    /**
     * The full decrypted list, never filtered in place. applySearchFilter copies the matching
     * subset into the adapter.
     */
    public List<VaultItem> entries = CollectionsKt.emptyList();

    /**
     * Offers biometric unlock only when it is not enabled yet and strong biometrics can
     * authenticate now; otherwise nothing is shown. The key goes to the Enable button's listener,
     * and Not now only dismisses the dialog.
     */
    public static final void offerBiometricUnlock(VaultFragment fragment, byte[] key) {
        Context context = fragment.requireContext();
        VaultStore vaultStore = fragment.prefs;
        // prefs is null before onCreateView. The helper throws there, so the throw null after it
        // is never reached.
        if (vaultStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        if (!vaultStore.preferences.getBoolean("biometric_enabled", false) && BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(context);
            // Title and message are written straight into the builder's AlertParams rather than
            // set through setters.
            AlertController.AlertParams alertParams = alertDialogBuilder.P;
            alertParams.mTitle = "Enable biometric unlock?";
            alertParams.mMessage = "Use your fingerprint to open the vault next time. Your master passphrase still works.";
            alertDialogBuilder.setNegativeButton("Not now", null);
            alertDialogBuilder.setPositiveButton("Enable", new ActionClickListener(fragment, 1, key));
            alertDialogBuilder.show();
        }
    }

    /**
     * Builds the create-vault screen: two passphrase fields, a Create Vault button and a red
     * status line. Checking and saving are left to SavePassphraseAction, which receives both
     * inputs, the status view and the fragment.
     */
    public static final void showCreateScreen(VaultFragment fragment) {
        // Throws NullPointerException at once if fragment is null.
        fragment.getClass();
        fragment.state = VaultState.CREATE;
        Context context = fragment.requireContext();
        // fillViewport stretches the content column to at least the host height, so short screens
        // still fill it.
        ScrollView scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        scrollView.setClipToPadding(false);
        ViewGroup contentColumn = VaultUtils.createContentColumn(context);
        scrollView.addView(contentColumn);
        contentColumn.addView(VaultUtils.createLogoHeader(context, 72));
        View titleView = VaultUtils.createLabel(context, "Create your vault", 25.0f, AppColors.CREAM, 16);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
        titleParams.topMargin = VaultUtils.dpToPx(context, 14);
        titleView.setLayoutParams(titleParams);
        contentColumn.addView(titleView);
        VaultStore vaultStore = fragment.prefs;
        if (vaultStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        String email = vaultStore.getEmail();
        // A missing email becomes an empty string. The label is then skipped, because isBlank is
        // true for an empty string.
        if (email == null) {
            email = "";
        }
        if (!StringsKt.isBlank(email)) {
            View emailView = VaultUtils.createLabel(context, email, 13.0f, AppColors.GOLD, 24);
            LinearLayout.LayoutParams emailParams = new LinearLayout.LayoutParams(-1, -2);
            emailParams.topMargin = VaultUtils.dpToPx(context, 4);
            emailView.setLayoutParams(emailParams);
            contentColumn.addView(emailView);
        }
        View hintView = VaultUtils.createLabel(context, "Choose a long master passphrase. It never leaves this device. Write it down; there is no server reset yet.", 13.0f, AppColors.MUTED_TEXT, 24);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(-1, -2);
        hintParams.topMargin = VaultUtils.dpToPx(context, 8);
        hintView.setLayoutParams(hintParams);
        contentColumn.addView(hintView);
        // createInputField returns the wrapping layout first and the text field second. Only the
        // layout is added to the column.
        Pair passphraseField = VaultUtils.createInputField(context, "Master passphrase", "At least 12 characters", true, 24);
        LinearLayout passphraseLayout = (LinearLayout) passphraseField.getFirst();
        TextInputEditText passphraseInput = (TextInputEditText) passphraseField.getSecond();
        contentColumn.addView(passphraseLayout);
        Pair confirmField = VaultUtils.createInputField(context, "Confirm master passphrase", "Repeat the passphrase", true, 24);
        LinearLayout confirmLayout = (LinearLayout) confirmField.getFirst();
        TextInputEditText confirmInput = (TextInputEditText) confirmField.getSecond();
        contentColumn.addView(confirmLayout);
        // The status line starts empty and is added below the button, so its messages appear under
        // Create Vault.
        TextView statusView = VaultUtils.createLabel(context, "", 13.0f, AppColors.RED, 24);
        View createButton = VaultUtils.createFilledButton(context, "Create Vault", R.drawable.ic_lock, new SavePassphraseAction(passphraseInput, confirmInput, statusView, fragment));
        // The tag lets other code find the button with findViewWithTag.
        createButton.setTag("create_button");
        contentColumn.addView(createButton);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(-1, -2);
        statusParams.topMargin = VaultUtils.dpToPx(context, 8);
        statusView.setLayoutParams(statusParams);
        contentColumn.addView(statusView);
        FrameLayout frameLayout = fragment.stateHost;
        if (frameLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stateHost");
            throw null;
        }
        // Clearing before adding keeps exactly one screen in the host.
        frameLayout.removeAllViews();
        FrameLayout frameLayout2 = fragment.stateHost;
        if (frameLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stateHost");
            throw null;
        }
        frameLayout2.addView(scrollView);
    }

    /**
     * Rebuilds the adapter contents from entries using the search text, trimmed and lowercased
     * with Locale.ROOT. An item matches if its title, username, url or folder contains that text.
     * Fields are tested in that order and the first hit adds the item, so an item is added once
     * even when several fields match. Example: "  Git " becomes "git", and the title "GitHub"
     * lowercases to "github", which contains it.
     */
    public final void applySearchFilter() {
        EditText editText = this.searchField;
        Editable text;
        String string;
        String trimmed;
        String lowerCase;
        // If any link is missing (no field, no text), the query becomes empty, and an empty query
        // shows every entry.
        if (editText != null && (text = editText.getText()) != null && (string = text.toString()) != null
                && (trimmed = StringsKt.trim(string).toString()) != null) {
            lowerCase = trimmed.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        } else {
            lowerCase = null;
        }
        if (lowerCase == null) {
            lowerCase = "";
        }
        Object arrayList;
        // With no query the entries list itself is used, so the adapter gets every item in entries
        // order.
        if (lowerCase.length() == 0) {
            arrayList = this.entries;
        } else {
            ArrayList filtered = new ArrayList();
            Iterator it = ((Iterable) this.entries).iterator();
            while (it.hasNext()) {
                Object next = it.next();
                VaultItem vaultItem = (VaultItem) next;
                String lowerCase2 = vaultItem.title.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                if (StringsKt.contains(lowerCase2, lowerCase, false)) {
                    filtered.add(next);
                } else {
                    String lowerCase3 = vaultItem.username.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerCase3, "toLowerCase(...)");
                    if (StringsKt.contains(lowerCase3, lowerCase, false)) {
                        filtered.add(next);
                    } else {
                        String lowerCase4 = vaultItem.url.toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lowerCase4, "toLowerCase(...)");
                        if (StringsKt.contains(lowerCase4, lowerCase, false)) {
                            filtered.add(next);
                        } else {
                            String lowerCase5 = vaultItem.folder.toLowerCase(Locale.ROOT);
                            Intrinsics.checkNotNullExpressionValue(lowerCase5, "toLowerCase(...)");
                            if (StringsKt.contains(lowerCase5, lowerCase, false)) {
                                filtered.add(next);
                            }
                        }
                    }
                }
            }
            arrayList = filtered;
        }
        // The adapter exists only after showVaultScreen. Before that the filter result is dropped.
        LoginListAdapter loginListAdapter = this.adapter;
        if (loginListAdapter != null) {
            ArrayList items = loginListAdapter.items;
            // The adapter's items list is cleared and refilled rather than replaced, and the whole
            // list is then redrawn.
            items.clear();
            items.addAll((Collection) arrayList);
            loginListAdapter.notifyDataSetChanged();
        }
        View view = this.emptyView;
        if (view == null) {
            return;
        }
        // VISIBLE (0) when nothing matches, GONE (8) otherwise. An empty entries list therefore
        // shows the label for any query.
        view.setVisibility(((List) arrayList).isEmpty() ? 0 : 8);
    }

    /** True while the fragment is attached and its view exists, so background work may update it. */
    public final boolean isAlive() {
        return isAdded() && getView() != null;
    }

    /**
     * Decides whether pairing is needed. If it is not, shows a centered spinner and starts a
     * coroutine with a token taken from the stored device token.
     */
    public final void checkDevice() {
        VaultStore vaultStore = this.prefs;
        if (vaultStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        String deviceToken = vaultStore.getDeviceToken();
        // The "signed-device" marker is not handed on as a token
        String sessionToken = deviceToken != null && !deviceToken.equals("signed-device") ? deviceToken : null;
        // The pair screen is chosen only when there is no token and no stored device id. A stored
        // id without a token still goes on to the check, with sessionToken null. The marker value
        // also gives a null sessionToken, but never leads to pairing.
        if (deviceToken == null) {
            VaultStore vaultStore2 = this.prefs;
            if (vaultStore2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            if (vaultStore2.preferences.getInt("device_id", 0) == 0) {
                showPairScreen();
                return;
            }
        }
        // From here on state is LOADING, so a resume during the check takes none of onResume's
        // branches.
        this.state = VaultState.LOADING;
        Context context = requireContext();
        LinearLayout linearLayout = new LinearLayout(context);
        // Vertical orientation (1) with center gravity (17) stacks the spinner over its caption in
        // the middle.
        linearLayout.setOrientation(1);
        linearLayout.setGravity(17);
        linearLayout.setPadding(VaultUtils.dpToPx(context, 24), VaultUtils.dpToPx(context, 24), VaultUtils.dpToPx(context, 24), VaultUtils.dpToPx(context, 24));
        linearLayout.addView(new ProgressBar(context));
        View checkingView = VaultUtils.createLabel(context, "Checking this device…", 14.0f, AppColors.MUTED_TEXT, 8);
        LinearLayout.LayoutParams checkingParams = new LinearLayout.LayoutParams(-1, -2);
        checkingParams.topMargin = VaultUtils.dpToPx(context, 14);
        checkingView.setLayoutParams(checkingParams);
        linearLayout.addView(checkingView);
        FrameLayout frameLayout = this.stateHost;
        if (frameLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stateHost");
            throw null;
        }
        frameLayout.removeAllViews();
        FrameLayout frameLayout2 = this.stateHost;
        if (frameLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stateHost");
            throw null;
        }
        // MATCH_PARENT (-1) on both axes lets the centered content sit in the middle of the whole
        // host.
        frameLayout2.addView(linearLayout, new FrameLayout.LayoutParams(-1, -1));
        // Launched on the view lifecycle owner's scope, so the coroutine is cancelled when the
        // view is destroyed. It is not kept in unlockJob, so openVaultIfUnlocked never cancels it.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new DeviceSyncContinuation(this, sessionToken).invoke(cont));
    }

    /**
     * Starts a fresh sync of the open vault. Does nothing unless both a device token and a session
     * key exist.
     */
    public final void openVaultIfUnlocked() {
        Context context = requireContext();
        VaultStore vaultStore = this.prefs;
        if (vaultStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        String deviceToken = vaultStore.getDeviceToken();
        if (deviceToken == null) {
            return;
        }
        byte[] key = VaultSession.vaultKey;
        if (key == null) {
            return;
        }
        // The session generation is read now, so the coroutine gets the value from launch time.
        long generation = VaultSession.generation;
        // Items are decrypted from storage only when the list is empty. A resume with entries
        // already loaded skips the reload and leaves the current filtered view as it is.
        if (((List) this.entries).isEmpty()) {
            this.entries = new VaultStore(context, 0).loadItems(key);
            applySearchFilter();
        }
        // Cancelling first means at most one sync started here is running at a time.
        Job job = this.unlockJob;
        if (job != null) {
            job.cancel(null);
        }
        this.unlockJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new VaultSyncContinuation(this, generation, context, key, deviceToken).invoke(cont));
    }

    /**
     * Builds the pairing screen: logo, title, hint, a button and a note. The button's click goes
     * to VaultActivityLauncher with this fragment, the context and the argument 2.
     */
    public final void showPairScreen() {
        this.state = VaultState.PAIR;
        Context context = requireContext();
        ScrollView scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        scrollView.setClipToPadding(false);
        ViewGroup contentColumn = VaultUtils.createContentColumn(context);
        scrollView.addView(contentColumn);
        contentColumn.addView(VaultUtils.createLogoHeader(context, 84));
        View titleView = VaultUtils.createTextView(context, "Pair this device", 25.0f, AppColors.CREAM, true, 17);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
        titleParams.topMargin = VaultUtils.dpToPx(context, 18);
        titleView.setLayoutParams(titleParams);
        contentColumn.addView(titleView);
        View hintView = VaultUtils.createLabel(context, "Enter the 8-character code from another WebAuth device to link this phone to your vault.", 14.0f, AppColors.MUTED_TEXT, 8);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(-1, -2);
        hintParams.topMargin = VaultUtils.dpToPx(context, 8);
        hintView.setLayoutParams(hintParams);
        contentColumn.addView(hintView);
        View pairButton = VaultUtils.createFilledButton(context, "Pair New Device", 2131230916, new VaultActivityLauncher(this, context, 2));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, -2);
        buttonParams.topMargin = VaultUtils.dpToPx(context, 24);
        pairButton.setLayoutParams(buttonParams);
        contentColumn.addView(pairButton);
        View noteView = VaultUtils.createLabel(context, "This code can be used once and will expire shortly.", 12.0f, AppColors.SUBTLE_TEXT, 8);
        LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(-1, -2);
        noteParams.topMargin = VaultUtils.dpToPx(context, 12);
        noteView.setLayoutParams(noteParams);
        contentColumn.addView(noteView);
        FrameLayout frameLayout = this.stateHost;
        if (frameLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stateHost");
            throw null;
        }
        frameLayout.removeAllViews();
        FrameLayout frameLayout2 = this.stateHost;
        if (frameLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stateHost");
            throw null;
        }
        frameLayout2.addView(scrollView);
    }

    /**
     * Builds the passphrase unlock screen. A non-null string is shown as a red status message and
     * null shows an empty one.
     */
    public final void showUnlockScreen(String string) {
        // While a key is held the vault is open, so there is nothing to unlock.
        if (VaultSession.vaultKey != null) {
            showVaultScreen();
            return;
        }
        this.state = VaultState.UNLOCK;
        Context context = requireContext();
        ScrollView scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        scrollView.setClipToPadding(false);
        ViewGroup contentColumn = VaultUtils.createContentColumn(context);
        scrollView.addView(contentColumn);
        contentColumn.addView(VaultUtils.createLogoHeader(context, 86));
        View titleView = VaultUtils.createTextView(context, "Unlock Your Vault", 25.0f, AppColors.CREAM, true, 17);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
        titleParams.topMargin = VaultUtils.dpToPx(context, 14);
        titleView.setLayoutParams(titleParams);
        contentColumn.addView(titleView);
        VaultStore vaultStore = this.prefs;
        if (vaultStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        String email = vaultStore.getEmail();
        if (email == null) {
            email = "";
        }
        // Unlike the create screen, the email label is added here even when the email is empty.
        View emailView = VaultUtils.createLabel(context, email, 13.0f, AppColors.GOLD, 8);
        LinearLayout.LayoutParams emailParams = new LinearLayout.LayoutParams(-1, -2);
        emailParams.topMargin = VaultUtils.dpToPx(context, 4);
        emailView.setLayoutParams(emailParams);
        contentColumn.addView(emailView);
        Pair passphraseField = VaultUtils.createInputField(context, "Master passphrase", "Your master passphrase", true, 24);
        LinearLayout linearLayout = (LinearLayout) passphraseField.getFirst();
        TextInputEditText textInputEditText = (TextInputEditText) passphraseField.getSecond();
        LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(-1, -2);
        fieldParams.topMargin = VaultUtils.dpToPx(context, 14);
        linearLayout.setLayoutParams(fieldParams);
        // IME_ACTION_DONE (6) gives the keyboard a Done key. EditorActionListener receives the
        // editor action along with the field.
        textInputEditText.setImeOptions(6);
        textInputEditText.setOnEditorActionListener(new EditorActionListener(this, textInputEditText));
        contentColumn.addView(linearLayout);
        TextView statusView = VaultUtils.createLabel(context, string == null ? "" : string, 13.0f, AppColors.RED, 8);
        // unlockWithPassphrase finds this label and the unlock button by these tags. Renaming
        // either tag stops it from updating them.
        statusView.setTag("unlock_status");
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(-1, -2);
        statusParams.topMargin = VaultUtils.dpToPx(context, 8);
        statusView.setLayoutParams(statusParams);
        // The button's click goes to ActionRunner with this fragment, the argument 3 and the
        // passphrase field.
        View unlockButton = VaultUtils.createFilledButton(context, "Unlock", 2131230902, new ActionRunner(this, 3, textInputEditText));
        unlockButton.setTag("unlock_button");
        contentColumn.addView(unlockButton);
        // Added after the button so the status line sits beneath it.
        contentColumn.addView(statusView);
        View biometricHint = VaultUtils.createLabel(context, "Or use biometric after first unlock", 12.0f, AppColors.SUBTLE_TEXT, 8);
        LinearLayout.LayoutParams biometricHintParams = new LinearLayout.LayoutParams(-1, -2);
        biometricHintParams.topMargin = VaultUtils.dpToPx(context, 14);
        biometricHint.setLayoutParams(biometricHintParams);
        contentColumn.addView(biometricHint);
        LinearLayout linearLayout2 = new LinearLayout(context);
        linearLayout2.setOrientation(1);
        linearLayout2.setGravity(17);
        linearLayout2.setClickable(true);
        linearLayout2.setFocusable(true);
        linearLayout2.setPadding(0, VaultUtils.dpToPx(context, 12), 0, VaultUtils.dpToPx(context, 12));
        linearLayout2.addView(VaultUtils.createIcon(context, 2131230891, 54, AppColors.GOLD));
        View fingerprintLabel = VaultUtils.createTextView(context, "Use Fingerprint", 18.0f, AppColors.CREAM, true, 17);
        LinearLayout.LayoutParams fingerprintParams = new LinearLayout.LayoutParams(-1, -2);
        fingerprintParams.topMargin = VaultUtils.dpToPx(context, 6);
        fingerprintLabel.setLayoutParams(fingerprintParams);
        linearLayout2.addView(fingerprintLabel);
        VaultStore vaultStore2 = this.prefs;
        if (vaultStore2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        SharedPreferences sharedPreferences = vaultStore2.preferences;
        boolean biometricReady = false;
        // Biometric is ready only if the preference is on and strong biometrics can authenticate
        // now. Both are checked again on every build.
        if (sharedPreferences.getBoolean("biometric_enabled", false) && BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
            biometricReady = true;
        }
        if (!biometricReady) {
            // When not ready the row is dimmed to 0.55 alpha but stays clickable.
            // BiometricUnlockClick receives the flag and the status view.
            linearLayout2.setAlpha(0.55f);
        }
        linearLayout2.setOnClickListener(new BiometricUnlockClick(biometricReady, this, statusView));
        contentColumn.addView(linearLayout2);
        contentColumn.addView(VaultUtils.createDivider(context));
        // The Recovery Kit link and the recovery-code link both use VaultActivityLauncher, with
        // arguments 0 and 1.
        View recoveryKitLink = VaultUtils.createClickableLabel(context, "Recovery Kit", AppColors.CREAM, new VaultActivityLauncher(this, context, 0));
        recoveryKitLink.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        contentColumn.addView(recoveryKitLink);
        View recoverLink = VaultUtils.createClickableLabel(context, "Recover with recovery code", AppColors.GOLD, new VaultActivityLauncher(this, context, 1));
        LinearLayout.LayoutParams recoverParams = new LinearLayout.LayoutParams(-1, -2);
        recoverParams.topMargin = VaultUtils.dpToPx(context, 2);
        recoverLink.setLayoutParams(recoverParams);
        contentColumn.addView(recoverLink);
        FrameLayout frameLayout = this.stateHost;
        if (frameLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stateHost");
            throw null;
        }
        frameLayout.removeAllViews();
        FrameLayout frameLayout2 = this.stateHost;
        if (frameLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stateHost");
            throw null;
        }
        frameLayout2.addView(scrollView);
    }

    /**
     * Builds the login list screen and loads items. Without a session key it shows the unlock
     * screen instead, so the list is never built while locked.
     */
    public final void showVaultScreen() {
        Context context = requireContext();
        if (VaultSession.vaultKey == null) {
            showUnlockScreen(null);
            return;
        }
        // The vertical root holds a header row, a search row, a weighted list area and a footer.
        this.state = VaultState.VAULT;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        linearLayout.setPadding(VaultUtils.dpToPx(context, 20), VaultUtils.dpToPx(context, 8), VaultUtils.dpToPx(context, 20), 0);
        LinearLayout linearLayout2 = new LinearLayout(context);
        linearLayout2.setOrientation(0);
        linearLayout2.setGravity(16);
        linearLayout2.setMinimumHeight(VaultUtils.dpToPx(context, 56));
        View titleView = VaultUtils.createLabel(context, "Password Vault", 22.0f, AppColors.CREAM, 16);
        // Width 0 with weight 1 lets the title take all the space left of the Lock label.
        titleView.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        linearLayout2.addView(titleView);
        // A Lock tap goes to VaultResetAction with this fragment and the argument 1.
        linearLayout2.addView(VaultUtils.createClickableLabel(context, "Lock", AppColors.MUTED_TEXT, new VaultResetAction(this, 1)));
        linearLayout.addView(linearLayout2);
        LinearLayout linearLayout3 = new LinearLayout(context);
        linearLayout3.setOrientation(0);
        linearLayout3.setGravity(16);
        LinearLayout.LayoutParams searchRowParams = new LinearLayout.LayoutParams(-1, -2);
        searchRowParams.topMargin = VaultUtils.dpToPx(context, 4);
        searchRowParams.bottomMargin = VaultUtils.dpToPx(context, 10);
        linearLayout3.setLayoutParams(searchRowParams);
        EditText editText = new EditText(context);
        editText.setHint("Search logins...");
        editText.setHintTextColor(AppColors.SUBTLE_TEXT);
        editText.setTextColor(AppColors.CREAM);
        editText.setTextSize(15.0f);
        editText.setSingleLine(true);
        editText.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_search));
        editText.setPadding(VaultUtils.dpToPx(context, 14), VaultUtils.dpToPx(context, 12), VaultUtils.dpToPx(context, 14), VaultUtils.dpToPx(context, 12));
        editText.setCompoundDrawablesWithIntrinsicBounds(2131230918, 0, 0, 0);
        editText.setCompoundDrawablePadding(VaultUtils.dpToPx(context, 10));
        editText.setCompoundDrawableTintList(ColorStateList.valueOf(AppColors.MUTED_TEXT));
        editText.setLayoutParams(new LinearLayout.LayoutParams(0, VaultUtils.dpToPx(context, 50), 1.0f));
        // Stored so applySearchFilter reads this screen's field. Each rebuild replaces it.
        this.searchField = editText;
        linearLayout3.addView(editText);
        ImageButton imageButton = new ImageButton(context);
        imageButton.setImageResource(2131230870);
        imageButton.setImageTintList(ColorStateList.valueOf(AppColors.DEEP_NAVY));
        imageButton.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_add_button));
        imageButton.setContentDescription("Add login");
        imageButton.setPadding(VaultUtils.dpToPx(context, 13), VaultUtils.dpToPx(context, 13), VaultUtils.dpToPx(context, 13), VaultUtils.dpToPx(context, 13));
        // The start margin is added right after, by casting these params back to
        // LinearLayout.LayoutParams.
        imageButton.setLayoutParams(new LinearLayout.LayoutParams(VaultUtils.dpToPx(context, 50), VaultUtils.dpToPx(context, 50)));
        ((LinearLayout.LayoutParams) imageButton.getLayoutParams()).setMarginStart(VaultUtils.dpToPx(context, 10));
        // A tap on the add button goes to DialogClickListener with this fragment, the argument 1
        // and the context.
        imageButton.setOnClickListener(new DialogClickListener(this, 1, context));
        linearLayout3.addView(imageButton);
        linearLayout.addView(linearLayout3);
        FrameLayout frameLayout = new FrameLayout(context);
        // Height 0 with weight 1 makes the list area fill whatever height the header, search row
        // and footer leave.
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0f));
        RecyclerView recyclerView = new RecyclerView(context, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        // OVER_SCROLL_NEVER (2) turns off the overscroll effect.
        recyclerView.setOverScrollMode(2);
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(0, 0, 0, VaultUtils.dpToPx(context, 20));
        // Each build makes a new adapter. It starts empty and is filled by applySearchFilter
        // further down.
        LoginListAdapter loginListAdapter = new LoginListAdapter(new EditItemHandler(this, context), new ItemMenuHandler(this));
        this.adapter = loginListAdapter;
        recyclerView.setAdapter(loginListAdapter);
        frameLayout.addView(recyclerView, new FrameLayout.LayoutParams(-1, -1));
        TextView emptyLabel = VaultUtils.createLabel(context, "No passwords yet.\nTap + to add your first login.", 14.0f, AppColors.MUTED_TEXT, 8);
        // Hidden (GONE) at first. applySearchFilter shows it when the filtered list is empty.
        emptyLabel.setVisibility(8);
        emptyLabel.setLayoutParams(new FrameLayout.LayoutParams(-1, -2, 17));
        this.emptyView = emptyLabel;
        frameLayout.addView(emptyLabel);
        linearLayout.addView(frameLayout);
        TextView footerLabel = VaultUtils.createLabel(context, "", 12.0f, AppColors.SUBTLE_TEXT, 8);
        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(-1, -2);
        footerParams.bottomMargin = VaultUtils.dpToPx(context, 4);
        footerLabel.setLayoutParams(footerParams);
        this.footerText = footerLabel;
        linearLayout.addView(footerLabel);
        // The text watcher is attached only after the field is stored in searchField and the rest
        // of the screen exists.
        editText.addTextChangedListener(new InputWatcher(1, this));
        FrameLayout frameLayout2 = this.stateHost;
        if (frameLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stateHost");
            throw null;
        }
        frameLayout2.removeAllViews();
        FrameLayout frameLayout3 = this.stateHost;
        if (frameLayout3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stateHost");
            throw null;
        }
        frameLayout3.addView(linearLayout);
        // Items are always reloaded here, unlike openVaultIfUnlocked, which loads only into an
        // empty list. When the stored list is non-empty, the call below skips its own load and
        // only replaces the sync coroutine.
        this.entries = new VaultStore(context, 0).loadItems(VaultSession.vaultKey);
        applySearchFilter();
        openVaultIfUnlocked();
    }

    /**
     * Starts key derivation for the entered passphrase in a coroutine, after locking the form.
     * Blank input does nothing, and a missing device token shows the pair screen. If the KDF
     * settings are neither cached nor stored, it returns with the form untouched.
     */
    public final void unlockWithPassphrase(String string, EditText editText) {
        if (StringsKt.isBlank(string)) {
            return;
        }
        VaultStore vaultStore = this.prefs;
        if (vaultStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        String deviceToken = vaultStore.getDeviceToken();
        if (deviceToken == null) {
            showPairScreen();
            return;
        }
        KdfConfig kdfConfig = this.vaultKey;
        if (kdfConfig == null) {
            VaultStore vaultStore2 = this.prefs;
            if (vaultStore2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            kdfConfig = vaultStore2.getKdfConfig();
            if (kdfConfig == null) {
                return;
            }
        }
        FrameLayout frameLayout = this.stateHost;
        if (frameLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stateHost");
            throw null;
        }
        // Both views are found by the tags set in showUnlockScreen. Either may be null when
        // another screen is showing, so each use of them is guarded.
        TextView textView = (TextView) frameLayout.findViewWithTag("unlock_status");
        FrameLayout frameLayout2 = this.stateHost;
        if (frameLayout2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stateHost");
            throw null;
        }
        MaterialButton materialButton = (MaterialButton) frameLayout2.findViewWithTag("unlock_button");
        if (materialButton != null) {
            materialButton.setEnabled(false);
        }
        // Button and field are disabled before the launch, so no second submit can come from them
        // while derivation runs.
        editText.setEnabled(false);
        if (textView != null) {
            textView.setTextColor(AppColors.MUTED_TEXT);
        }
        if (textView != null) {
            textView.setText("Deriving key…");
        }
        AtomicLong atomicLong = VaultSession.generationCounter;
        // The generation is captured now and passed to the coroutine. The coroutine also receives
        // the controls, the status label, the passphrase and the device token.
        long generation = VaultSession.generation;
        // Copied into a final local because the lambda needs an effectively final value, and
        // kdfConfig may be reassigned above.
        KdfConfig config = kdfConfig;
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> ConfirmPassphraseCoroutineKt.ConfirmPassphraseCoroutine(this, generation, config, materialButton, editText, textView, string, deviceToken, cont));
    }

    /**
     * Creates prefs and the host before anything else; every other method reads them through
     * checks that throw if this has not run. The host gets height 0 and weight 1, so it fills the
     * space the screen layout leaves.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        Context context = requireContext();
        this.prefs = new VaultStore(context, 1);
        ViewGroup screenLayout = VaultUtils.createScreenLayout(context);
        FrameLayout frameLayout = new FrameLayout(context);
        this.stateHost = frameLayout;
        screenLayout.addView(frameLayout, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        return screenLayout;
    }

    /**
     * Cancels the sync job and drops the reference, so a later openVaultIfUnlocked never cancels a
     * job from the old view.
     */
    @Override
    public final void onDestroyView() {
        Job job = this.unlockJob;
        if (job != null) {
            job.cancel(null);
        }
        this.unlockJob = null;
        // Sets the flag that Fragment checks after this callback returns. Without it, the
        // framework reports that the base method was not called.
        this.mCalled = true;
    }

    /**
     * Picks up from the last screen built. Example: with state UNLOCK and a session key now
     * present, the list screen is built; with state VAULT and a key, only a fresh sync runs. VAULT
     * without a key, LOADING and CREATE do nothing.
     */
    @Override
    public final void onResume() {
        this.mCalled = true;
        VaultState vaultState = this.state;
        if (vaultState == VaultState.VAULT && VaultSession.vaultKey != null) {
            openVaultIfUnlocked();
            return;
        }
        if (vaultState == VaultState.UNLOCK && VaultSession.vaultKey != null) {
            showVaultScreen();
            return;
        }
        // On the pair screen, resuming runs checkDevice once a token or a positive device id is
        // stored. With neither, the pair screen stays.
        if (vaultState == VaultState.PAIR) {
            VaultStore vaultStore = this.prefs;
            if (vaultStore == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            if (vaultStore.getDeviceToken() == null) {
                VaultStore vaultStore2 = this.prefs;
                if (vaultStore2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Only a positive id counts here. A stored id of 0 or below with no token leaves
                // the pair screen in place.
                if (vaultStore2.preferences.getInt("device_id", 0) <= 0) {
                    return;
                }
            }
            checkDevice();
        }
    }

    /**
     * Sets the first screen: with no token and a device id of 0, the pair screen is built
     * directly. Otherwise checkDevice shows progress and starts the device coroutine. checkDevice
     * repeats the same test, so both paths agree.
     */
    @Override
    public final void onViewCreated(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        VaultStore vaultStore = this.prefs;
        if (vaultStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        if (vaultStore.getDeviceToken() == null) {
            VaultStore vaultStore2 = this.prefs;
            if (vaultStore2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            if (vaultStore2.preferences.getInt("device_id", 0) == 0) {
                showPairScreen();
                return;
            }
        }
        checkDevice();
    }
}

package au.com.alleza;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import java.net.HttpURLConnection;
import java.net.URL;

import kotlin.Pair;
import kotlin.Unit;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Dispatchers;

import app.devices.AppColors;

import ui.FinishAction;

import vault.util.VaultUtils;

import app.vault.CheckAuthHealthCoroutine;
import app.vault.CheckHealthCoroutine;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Checks the vault and sign-in services off the main thread and shows one status card per service
 * once its check answers.
 */
public final class ServiceStatusActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        ViewGroup root = VaultUtils.createScreenLayout(this);
        Pair screen = VaultUtils.createScrollableScreen(this);
        // Height 0 with weight 1 lets the scroll view take the space left in root.
        root.addView((View) screen.getFirst(), new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        ViewGroup content = (ViewGroup) screen.getSecond();
        content.addView(VaultUtils.createTitleBar(this, "Service Status", new FinishAction(this)));

        // One slot per service, in a fixed order, whichever check answers first.
        LinearLayout vaultSlot = addSlot(content, "Vault service");
        LinearLayout signInSlot = addSlot(content, "Sign-in service");
        setContentView(root);

        Deferred<Object> vaultCheck = BuildersKt.async(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT, new CheckHealthCoroutine(this, null));
        showWhenDone(vaultCheck, vaultSlot, "Vault service");
        Deferred<Object> signInCheck = BuildersKt.async(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT, new CheckAuthHealthCoroutine(this, null));
        showWhenDone(signInCheck, signInSlot, "Sign-in service");
    }

    private LinearLayout addSlot(ViewGroup content, String title) {
        LinearLayout slot = new LinearLayout(this);
        slot.setOrientation(LinearLayout.VERTICAL);
        TextView checking = VaultUtils.createLabel(this, title + ": checking\u2026", 14.0f, AppColors.MUTED_TEXT, 24);
        LinearLayout.LayoutParams checkingLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        checkingLp.bottomMargin = VaultUtils.dpToPx(this, 12);
        checking.setLayoutParams(checkingLp);
        slot.addView(checking);
        content.addView(slot, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        return slot;
    }

    /**
     * The completion runs on the IO thread, so the card is built on the UI thread. A cancelled
     * check (the screen was closed) shows nothing.
     */
    private void showWhenDone(Deferred<Object> check, LinearLayout slot, String title) {
        check.invokeOnCompletion(cause -> {
            if (cause == null) {
                boolean isOnline = Boolean.TRUE.equals(check.getCompleted());
                runOnUiThread(() -> {
                    slot.removeAllViews();
                    slot.addView(VaultUtils.createStatusCard(this, title, isOnline));
                });
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * A short GET of url, called off the main thread. Answers Boolean.TRUE for a 2xx status and
     * Boolean.FALSE for any other status or any failure.
     */
    public static Object checkEndpoint(ServiceStatusActivity activity, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(4000);
            connection.setReadTimeout(4000);
            int code = connection.getResponseCode();
            return Boolean.valueOf(code >= 200 && code < 300);
        } catch (Exception e) {
            return Boolean.FALSE;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

/*
 * Builds an about screen in code: a title bar, logo, app name, version line and tagline, followed
 * by three tappable cards and a footer label, all inside a scrolling column. Taps on the title bar
 * and cards go to AboutAction instances created with codes 0 to 3. openUrl starts a view intent
 * for a URL and shows a toast if that fails.
 */
package au.com.alleza;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.devices.AppColors;

import androidx.appcompat.app.AppCompatActivity;

import vault.util.VaultUtils;

import app.vault.AboutAction;

public final class AboutActivity extends AppCompatActivity {
    public static final int NO_FLAGS = 0;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The root created here is the view handed to setContentView at the end.
        ViewGroup root = VaultUtils.createScreenLayout(this);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.setClipToPadding(false);
        ViewGroup content = VaultUtils.createContentColumn(this);
        scrollView.addView(content);
        // -1 is MATCH_PARENT. A height of 0 with weight 1 makes the scroll view take the root's
        // remaining vertical space.
        root.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1));
        content.addView(VaultUtils.createTitleBar(this, "About", new AboutAction(this, 0)));

        ImageView logo = VaultUtils.createIcon(this, R.drawable.ic_sombrero, 92, AppColors.CREAM);
        // Clearing the tint shows the logo drawable in its own colours rather than tinted by the
        // colour given to createIcon.
        logo.setImageTintList(null);
        // 92 dp square, matching the size passed to createIcon.
        LinearLayout.LayoutParams logoLp = new LinearLayout.LayoutParams(VaultUtils.dpToPx(this, 92), VaultUtils.dpToPx(this, 92));
        // 1 is Gravity.CENTER_HORIZONTAL, centring the logo in the column.
        logoLp.gravity = 1;
        logoLp.topMargin = VaultUtils.dpToPx(this, 18);
        logo.setLayoutParams(logoLp);
        content.addView(logo);

        View title = VaultUtils.createTextView(this, "KeyGate", 28.0f, AppColors.CREAM, true, 17);
        // -2 is WRAP_CONTENT, so the title spans the width and takes only the height it needs.
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(-1, -2);
        titleLp.topMargin = VaultUtils.dpToPx(this, 12);
        title.setLayoutParams(titleLp);
        content.addView(title);

        TextView version = VaultUtils.createLabel(this, "Version 1.9.3 (31)", 13.0f, AppColors.GOLD, 8);
        content.addView(version);

        TextView tagline = VaultUtils.createLabel(this, "Secure access to the firm's vault, devices and services. KeyGate is for authorised Bluefield users.", 14.0f, AppColors.MUTED_TEXT, 8);
        LinearLayout.LayoutParams taglineLp = new LinearLayout.LayoutParams(-1, -2);
        taglineLp.topMargin = VaultUtils.dpToPx(this, 10);
        tagline.setLayoutParams(taglineLp);
        content.addView(tagline);

        // Only this first card gets an explicit top margin of 24 dp.
        View privacyCard = VaultUtils.createListItemCard(this, R.drawable.ic_lock, "Privacy policy", "How KeyGate handles your information", new AboutAction(this, 1));
        LinearLayout.LayoutParams privacyLp = new LinearLayout.LayoutParams(-1, -2);
        privacyLp.topMargin = VaultUtils.dpToPx(this, 24);
        privacyCard.setLayoutParams(privacyLp);
        content.addView(privacyCard);

        // The next two cards get no layout params here, so they sit directly under the previous
        // card.
        View termsCard = VaultUtils.createListItemCard(this, R.drawable.ic_doc, "Terms of Service", "The terms that apply to KeyGate", new AboutAction(this, 2));
        content.addView(termsCard);

        View supportCard = VaultUtils.createListItemCard(this, R.drawable.ic_mail, "Support", "admin@keygate.example", new AboutAction(this, 3));
        content.addView(supportCard);

        TextView abnLabel = VaultUtils.createLabel(this, "Bluefield Group \u00b7 ABN 12 345 678 901", 12.0f, AppColors.SUBTLE_TEXT, 8);
        LinearLayout.LayoutParams abnLp = new LinearLayout.LayoutParams(-1, -2);
        abnLp.topMargin = VaultUtils.dpToPx(this, 24);
        abnLabel.setLayoutParams(abnLp);
        content.addView(abnLabel);

        setContentView(root);
    }

    /**
     * Any exception from startActivity, such as ActivityNotFoundException when no app can open the
     * URL, ends in a short toast instead of a crash. 0 is Toast.LENGTH_SHORT.
     */
    public final void openUrl(String url) {
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        } catch (Exception e) {
            Toast.makeText(this, "No browser is available.", 0).show();
        }
    }
}

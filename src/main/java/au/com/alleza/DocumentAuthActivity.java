/*
 * Builds one scrolling screen in onCreate and has openUrl send a web address to whatever app
 * handles viewing it. The layout is a title bar with a FinishAction, a muted intro line and two
 * list cards, each given a SiteLinkAction that holds this activity.
 */
package au.com.alleza;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.Pair;

import app.devices.AppColors;

import ui.FinishAction;

import vault.util.VaultUtils;

import app.vault.SiteLinkAction;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The firm's document-signing service: two cards that open its sign-in page (SiteLinkAction 0)
 * and its site (SiteLinkAction 1) in the browser.
 */
public final class DocumentAuthActivity extends AppCompatActivity {
    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        ViewGroup root = VaultUtils.createScreenLayout(this);

        Pair screen = VaultUtils.createScrollableScreen(this);
        // A height of 0 with weight 1 makes the scroll container take whatever height the root has
        // left.
        root.addView((View) screen.getFirst(), new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        // The second element of the pair is the inner layout that scrolls, so every later view
        // goes there, not into root.
        ViewGroup content = (ViewGroup) screen.getSecond();
        content.addView(VaultUtils.createTitleBar(this, "Document Authentication", new FinishAction(this)));

        TextView intro = VaultUtils.createLabel(this, "Documents are signed and verified on the firm's signing service. Sign in there with your firm account.", 14.0f, AppColors.MUTED_TEXT, 24);
        LinearLayout.LayoutParams introLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // Margins are given in dp and converted for the screen density: 8 dp above the intro and
        // 20 dp between it and the first card.
        introLp.topMargin = VaultUtils.dpToPx(this, 8);
        introLp.bottomMargin = VaultUtils.dpToPx(this, 20);
        intro.setLayoutParams(introLp);
        content.addView(intro);

        View signInCard = VaultUtils.createListItemCard(this, R.drawable.ic_browser_check, "Sign in to the signing service", "login.vaultapp.example", new SiteLinkAction(this, 0));
        content.addView(signInCard);

        View siteCard = VaultUtils.createListItemCard(this, R.drawable.ic_doc, "Open the signing service", "vaultapp.example", new SiteLinkAction(this, 1));
        content.addView(siteCard);

        setContentView(root);
    }

    public final void openUrl(String url) {
        try {
            // The URL is parsed as given and opened with a plain VIEW intent, so the app the
            // system picks shows it.
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        } catch (Exception e) {
            // startActivity throws when no app can handle the intent; catching it shows a short
            // toast instead of crashing the screen.
            Toast.makeText(this, "No browser is available.", Toast.LENGTH_SHORT).show();
        }
    }
}

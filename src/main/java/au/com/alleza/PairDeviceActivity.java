/*
 * Builds the device-pairing screen in code: a secure window and a scrolling column holding a title
 * bar, an icon, instructions, an 8-cell code input, an empty error label, a Pair Device button and
 * an expiry note. The title bar and the button both use PairDeviceClickHandler, told apart by mode
 * 0 and 1, while the code input reports completion to a PairResultCallback. Only the input and the
 * error label are kept in fields; the other views are built once and not referenced again. A
 * DelayedAction is posted on the input after the content view is set.
 */
package au.com.alleza;

import tasks.DelayedAction;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.devices.AppColors;
import app.devices.CodeEntryView;

import vault.util.VaultUtils;

import app.vault.PairDeviceClickHandler;
import app.vault.PairResultCallback;

public final class PairDeviceActivity extends AppCompatActivity {
    public static final int NONE = 0;
    public CodeEntryView codeInput;
    public TextView expiryNote;
    public boolean codeSubmitted;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VaultUtils.setSecureWindow(this);

        ViewGroup root = VaultUtils.createScreenLayout(this);

        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        scroll.setClipToPadding(false);
        ViewGroup content = VaultUtils.createContentColumn(this);
        scroll.addView(content);
        // Zero height with weight 1 lets the scroll view take the height left over in root, and
        // fillViewport stretches the content column to at least the visible height.
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0f));

        content.addView(VaultUtils.createTitleBar(this, "Pair New Device",
                new PairDeviceClickHandler(this, 0)));

        // The pixel size comes from the same 84 dp that is passed to createIcon, so the square
        // layout box matches the icon.
        int squareSize = VaultUtils.dpToPx(this, 84);
        View icon = VaultUtils.createIcon(this, R.drawable.ic_offline, 84, AppColors.CREAM);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(squareSize, squareSize);
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconParams.topMargin = VaultUtils.dpToPx(this, 18);
        icon.setLayoutParams(iconParams);
        content.addView(icon);

        View heading = VaultUtils.createTextView(this,
                "Enter the code from your other device", 18, AppColors.CREAM, true,
                Gravity.CENTER);
        // -1 and -2 are LayoutParams MATCH_PARENT and WRAP_CONTENT: full width, and height that
        // fits the content.
        LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(
                -1, -2);
        headingParams.topMargin = VaultUtils.dpToPx(this, 20);
        heading.setLayoutParams(headingParams);
        content.addView(heading);

        TextView hint = VaultUtils.createLabel(this,
                "On a device that is already signed in, open Devices \u2192 Link Another Device, then enter the 8-character code shown there.",
                13, AppColors.MUTED_TEXT, 8);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(-1, -2);
        hintParams.topMargin = VaultUtils.dpToPx(this, 6);
        hint.setLayoutParams(hintParams);
        content.addView(hint);

        // Configure the input for an 8-character code, rebuilding its cells
        // only when the configuration changes or none exist yet.
        codeInput = new CodeEntryView(this);
        // On the new view this rebuilds unless it already has 8 cells, a separator and built
        // cells; for example, a default of 6 cells or an empty cell list triggers rebuild() after
        // both settings are applied.
        if (codeInput.cellCount != 8 || !codeInput.showSeparator || codeInput.cells.isEmpty()) {
            codeInput.cellCount = 8;
            codeInput.showSeparator = true;
            codeInput.rebuild();
        }
        codeInput.setOnComplete(new PairResultCallback());
        LinearLayout.LayoutParams codeInputParams = new LinearLayout.LayoutParams(
                -1, -2);
        codeInputParams.topMargin = VaultUtils.dpToPx(this, 26);
        codeInput.setLayoutParams(codeInputParams);
        content.addView(codeInput);

        // Created with empty text, so it shows nothing until other code gives it a message.
        expiryNote = VaultUtils.createLabel(this, "", 13, AppColors.RED, 8);
        LinearLayout.LayoutParams expiryParams = new LinearLayout.LayoutParams(-1, -2);
        expiryParams.topMargin = VaultUtils.dpToPx(this, 12);
        expiryNote.setLayoutParams(expiryParams);
        content.addView(expiryNote);

        content.addView(VaultUtils.createFilledButton(this, "Pair Device", R.drawable.ic_chevron,
                new PairDeviceClickHandler(this, 1)));

        TextView expiry = VaultUtils.createLabel(this,
                "The code expires after 30 minutes and can be used once.",
                12, AppColors.SUBTLE_TEXT, 8);
        LinearLayout.LayoutParams expiryParams2 = new LinearLayout.LayoutParams(-1, -2);
        expiryParams2.topMargin = VaultUtils.dpToPx(this, 16);
        expiry.setLayoutParams(expiryParams2);
        content.addView(expiry);

        setContentView(root);

        // Posted after setContentView, so DelayedAction runs once the input is attached and the UI
        // thread reaches the message, not inside onCreate.
        codeInput.post(new DelayedAction(14, codeInput));
    }

}

/*
 * Holds two unrelated actions, chosen by kind. Kind 0 reads a recovery code typed on the recover
 * screen, turns it into one or more base64url candidates, and keeps the first that decodes to
 * exactly 32 bytes. It then launches recoverVaultKey with those bytes, the status view and the
 * paired device token. Any other kind opens the device location screen for one device from the
 * devices list. host, target and data are cast in each branch, so each kind needs its matching
 * argument types.
 */
package app.vault;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

import app.devices.AppColors;
import app.devices.DevicesFragment;

import au.com.alleza.DeviceLocationActivity;
import au.com.alleza.RecoverVaultActivity;

import com.google.android.material.textfield.TextInputEditText;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class RecoverVaultAction implements Function0 {
    /**
     * 0 selects recovery; every other value opens the location screen.
     */
    public final int kind;

    public final Object host;

    /**
     * For kind 0 this is the code input field; otherwise it is a Context used to build the intent.
     */
    public final Object target;

    /**
     * For kind 0 this is the status TextView; otherwise it is the DeviceInfo to show.
     */
    public final Object data;

    public RecoverVaultAction(Object host, Object target, Object data, int kind) {
        this.kind = kind;
        this.host = host;
        this.target = target;
        this.data = data;
    }

    @Override
    public final Object invoke() {

        switch (this.kind) {
            case 0: {
                RecoverVaultActivity this$0 = (RecoverVaultActivity) this.host;
                final TextInputEditText codeInput = (TextInputEditText) this.target;
                final TextView statusView = (TextView) this.data;
                int i = RecoverVaultActivity.NONE;
                String text;
                Editable editable = codeInput.getText();
                if (editable != null)
                    text = editable.toString();
                else
                    text = null;
                if (text == null)
                    text = "";
                VaultStore vaultStore = this$0.vaultSession;
                if (vaultStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                final String token = vaultStore.getDeviceToken();
                // The token is passed on to recoverVaultKey, so an unpaired device stops here with
                // a message.
                if (token == null) {
                    statusView.setText("This device is not paired. Pair it first, then recover.");
                    return Unit.INSTANCE;
                }
                SecureRandom random = VaultCrypto.random;
                // The code is accepted as "WRK1" plus 43 base64url characters, as the bare 43 characters,
                // or as those 43 characters split into dash-separated groups of four (53 characters).
                String trimmed = StringsKt.trim(text).toString();
                // Removes all whitespace, including inner spaces and line breaks, so a code pasted
                // across several lines still matches the length checks.
                String compact = Pattern.compile("\\s+").matcher(trimmed).replaceAll("");
                byte[] key = null;
                if (compact.length() != 0) {
                    List<String> candidates = new ArrayList<>();
                    // 47 is the four-letter prefix plus 43 characters; the prefix check ignores
                    // case.
                    if (compact.length() == 47 && compact.regionMatches(true, 0, "WRK1", 0, 4))
                        candidates.add(compact.substring(4));
                    if (compact.length() == 43)
                        candidates.add(compact);
                    // 53 is 43 characters plus ten dashes. The loop requires a dash at every fifth
                    // position (4, 9, … 49), and the builder then keeps the other 43 characters.
                    if (compact.length() == 53) {
                        boolean grouped = true;
                        for (int index = 4; index < compact.length(); index += 5) {
                            if (compact.charAt(index) != '-') {
                                grouped = false;
                                break;
                            }
                        }
                        if (grouped) {
                            StringBuilder builder = new StringBuilder();
                            for (int index = 0; index < compact.length(); index++) {
                                if (index % 5 != 4)
                                    builder.append(compact.charAt(index));
                            }
                            candidates.add(builder.toString());
                        }
                    }
                    // Covers 53-character input whose dashes are not at the grouped positions;
                    // removing every dash leaves 43 characters only when there are exactly ten.
                    // When the grouping is correct, this gives the same string as above, and the
                    // LinkedHashSet below drops the duplicate while keeping the order.
                    if (compact.length() == 53 && compact.contains("-"))
                        candidates.add(compact.replace("-", ""));
                    // Candidates are tried in insertion order. 43 base64url characters without
                    // padding decode to 32 bytes (40 characters give 30 bytes and the last 3 give
                    // 2), and any decode error moves on to the next candidate.
                    for (String candidate : new LinkedHashSet<>(candidates)) {
                        try {
                            byte[] decoded = Base64.getUrlDecoder().decode(candidate);
                            if (decoded.length == 32) {
                                key = decoded;
                                break;
                            }
                        } catch (Exception e) {
                            // not valid base64url, try the next candidate
                        }
                    }
                }
                // Empty input, wrong lengths and undecodable text all end here with the same
                // message.
                if (key == null) {
                    statusView.setText("That recovery code is not valid. Check the code and try again.");
                    return Unit.INSTANCE;
                }
                statusView.setTextColor(AppColors.MUTED_TEXT);
                statusView.setText("Checking the recovery code\u2026");
                final byte[] secret = key;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this$0), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> RecoverVaultKeyKt.recoverVaultKey(secret, this$0, statusView, token, cont));
                return Unit.INSTANCE;
            }
            default: {
                // Passes the device's id and name as the extras device_id and device_name, so the
                // location screen opens for that device.
                DeviceInfo device = (DeviceInfo) this.data;
                int id = device.id;
                String name = device.name;
                Context context = (Context) this.target;
                Intent intent = new Intent(context, DeviceLocationActivity.class);
                intent.putExtra("device_id", id);
                intent.putExtra("device_name", name);
                ((DevicesFragment) this.host).startActivity(intent);
                return Unit.INSTANCE;
            }
        }
    }
}

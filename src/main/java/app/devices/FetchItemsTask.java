package app.devices;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.vault.RemoteItem;
import app.vault.VaultCrypto;

/**
 * Fetches the item list and turns each entry into a RemoteItem carrying raw ciphertext and nonce
 * bytes.
 */
public final class FetchItemsTask extends e1.h implements k1.p_2 {

    public final String token;

    public FetchItemsTask(String token, c1.d_2 continuation) {
        super(continuation);
        this.token = token;
    }

    @Override
    public final Object c(Object scope, Object continuation) {
        s1.r_2 coroutineScope = (s1.r_2) scope;
        return ((FetchItemsTask) h((c1.d_2) continuation, coroutineScope)).i(a1.h.c);
    }

    @Override
    public final c1.d_2 h(c1.d_2 continuation, Object value) {
        return new FetchItemsTask(token, continuation);
    }

    @Override
    public final Object i(Object obj) {
        try {
            X0.l_2.b0(obj);
            JSONArray optJSONArray = n.e_2.G("GET", "/v1/items", this.token, null).optJSONArray("items");
            // A response without an "items" array gives an empty list instead of an error.
            if (optJSONArray == null) {
                optJSONArray = new JSONArray();
            }
            o1.a_2 indices = n.e_2.W(0, optJSONArray.length());
            ArrayList arrayList = new ArrayList(b1.g_2.h0(indices));
            Iterator it = indices.iterator();
            while (true) {
                o1.b_2 indexIterator = (o1.b_2) it;
                if (!indexIterator.c) {
                    return arrayList;
                }
                JSONObject jSONObject = optJSONArray.getJSONObject(indexIterator.a());
                // getString and getInt throw on a missing field, so one malformed entry fails the
                // whole fetch. Only "deleted" is optional and defaults to false.
                String string = jSONObject.getString("id");
                l1.f_2.d(string, "getString(...)");
                String string2 = jSONObject.getString("ciphertext");
                l1.f_2.d(string2, "getString(...)");
                byte[] decodeBase64 = VaultCrypto.decodeBase64(string2);
                String string3 = jSONObject.getString("nonce");
                l1.f_2.d(string3, "getString(...)");
                arrayList.add(new RemoteItem(string, decodeBase64, VaultCrypto.decodeBase64(string3), jSONObject.getInt("version"), jSONObject.optBoolean("deleted", false)));
            }
        } catch (Throwable thrown) {
            // Any failure, including request and JSON errors, reaches the caller unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

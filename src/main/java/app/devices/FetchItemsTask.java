/*
 * Fetches the vault's remote items with the given token and turns the JSON reply into a list of
 * RemoteItem objects, decoding each item's ciphertext and nonce from Base64. As a coroutine body,
 * invoke builds a fresh copy through create and runs invokeSuspend, which does the request and
 * parsing in one pass and either returns the list or throws whatever failed.
 */
package app.devices;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.vault.RemoteItem;
import app.vault.VaultCrypto;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import vault.util.VaultUtils;

public final class FetchItemsTask extends SuspendLambda implements Function2<Object, Object, Object> {

    public final String token;

    public FetchItemsTask(String token, Continuation continuation) {
        super(2, continuation);
        this.token = token;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((FetchItemsTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each run gets its own instance bound to the new continuation; only the token carries
        // over.
        return new FetchItemsTask(token, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            // A reply without an items array is treated as empty, so the result is an empty list
            // rather than an error.
            JSONArray optJSONArray = VaultUtils.sendApiRequest("GET", "/v1/items", this.token, null).optJSONArray("items");
            if (optJSONArray == null) {
                optJSONArray = new JSONArray();
            }
            IntRange indices = VaultUtils.toIndexRange(0, optJSONArray.length());
            // The initial capacity is only a hint: the range's size when it can be read as a
            // collection, otherwise the default of 10.
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
            Iterator it = indices.iterator();
            while (true) {
                IntIterator indexIterator = (IntIterator) it;
                if (!indexIterator.hasNext()) {
                    return arrayList;
                }
                JSONObject jSONObject = optJSONArray.getJSONObject(indexIterator.nextInt());
                String string = jSONObject.getString("id");
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                String string2 = jSONObject.getString("ciphertext");
                Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                byte[] decodeBase64 = VaultCrypto.decodeBase64(string2);
                String string3 = jSONObject.getString("nonce");
                Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                // id, ciphertext, nonce and version are required, and a missing one throws a
                // JSONException that aborts the whole fetch even if earlier items parsed; deleted
                // defaults to false.
                arrayList.add(new RemoteItem(string, decodeBase64, VaultCrypto.decodeBase64(string3), jSONObject.getInt("version"), jSONObject.optBoolean("deleted", false)));
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as JSONException pass through unchanged, since invokeSuspend
            // cannot declare them.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

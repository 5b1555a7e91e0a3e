/*
 * Coroutine body that asks the server to delete one vault item. It posts an empty JSON object to
 * that item's delete endpoint with the session token.
 */
package app.devices;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import vault.util.VaultUtils;
import app.vault.VaultItem;

public final class DeleteItemTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final VaultItem item;
    public final String token;

    public DeleteItemTask(String str, VaultItem vaultItem, Continuation resumable) {
        super(2, resumable);
        this.token = str;
        this.item = vaultItem;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The result of invokeSuspend is dropped and Unit is returned directly. Callers learn of a
        // failure only through a thrown exception.
        DeleteItemTask deleteItemTask = (DeleteItemTask) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        deleteItemTask.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation resumable) {
        return new DeleteItemTask(this.token, this.item, resumable);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        JSONObject jSONObject;
        ResultKt.throwOnFailure(obj);
        jSONObject = new JSONObject();
        // For an item id of abc the path is /v1/items/abc/delete. The id is concatenated as is,
        // with no encoding.
        VaultUtils.sendApiRequest("POST", "/v1/items/" + this.item.id + "/delete", this.token, jSONObject);
        return Unit.INSTANCE;
    }
}

package app.devices;

import org.json.JSONObject;

import async.TaskScope;
import base.VoidValue;
import continuation.Resumable;
import coroutine.SuspendBlock;
import functions.Func2;
import results.ResultChecks;
import strings.PathBuilder;
import vault.util.VaultUtils;
import app.vault.VaultItem;

/**
 * Deletes one item on the server by POSTing an empty JSON body to /v1/items/<id>/delete with the
 * token.
 */
public final class DeleteItemTask extends SuspendBlock implements Func2 {
    public final VaultItem item;
    public final String token;

    public DeleteItemTask(String str, VaultItem vaultItem, Resumable resumable) {
        super(resumable);
        this.token = str;
        this.item = vaultItem;
    }

    @Override
    public final Object call(Object obj, Object obj2) {
        TaskScope taskScope = (TaskScope) obj;
        DeleteItemTask deleteItemTask = (DeleteItemTask) create((Resumable) obj2, taskScope);
        VoidValue unit = VoidValue.INSTANCE;
        // Runs the request now. call returns VoidValue whatever invokeSuspend yields.
        deleteItemTask.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Resumable create(Resumable resumable, Object obj) {
        return new DeleteItemTask(this.token, this.item, resumable);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        JSONObject jSONObject;
        ResultChecks.throwOnFailure(obj);
        jSONObject = new JSONObject();
        // A request failure propagates out of the task; nothing is retried here.
        VaultUtils.apiRequest("POST", PathBuilder.concat("/v1/items/", this.item.id, "/delete"), this.token, jSONObject);
        return VoidValue.INSTANCE;
    }
}

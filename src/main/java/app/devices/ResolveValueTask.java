package app.devices;

import async.TaskScope;
import base.VoidValue;
import continuation.Resumable;
import coroutine.SuspendBlock;
import functions.Func2;
import internal.IntHolder;
import results.ResultChecks;
import vault.util.VaultUtils;

/**
 * Background fetch whose argument depends on a shared counter.
 */
public final class ResolveValueTask extends SuspendBlock implements Func2 {
    public final IntHolder counter;
    public final String text;

    public ResolveValueTask(IntHolder intHolder, String str, Resumable resumable) {
        super(resumable);
        this.counter = intHolder;
        this.text = str;
    }

    @Override
    public final Object call(Object obj, Object obj2) {
        TaskScope taskScope = (TaskScope) obj;
        return ((ResolveValueTask) create((Resumable) obj2, taskScope)).invokeSuspend(VoidValue.INSTANCE);
    }

    @Override
    public final Resumable create(Resumable resumable, Object obj) {
        return new ResolveValueTask(this.counter, this.text, resumable);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultChecks.throwOnFailure(obj);
        // text is used only while the counter is zero or below and text is non-null; otherwise an
        // empty string is fetched. The counter is read once, when the task runs.
        return VaultUtils.fetch(this.counter.value <= 0 && this.text != null ? this.text : "");
    }
}

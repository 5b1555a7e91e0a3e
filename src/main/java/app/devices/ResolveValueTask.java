/*
 * Coroutine body that fetches account info, choosing its argument from a shared counter and an
 * optional string.
 */
package app.devices;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.ResultKt;
import vault.util.VaultUtils;

public final class ResolveValueTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Ref.IntRef counter;
    public final String text;

    public ResolveValueTask(Ref.IntRef intHolder, String str, Continuation resumable) {
        super(2, resumable);
        this.counter = intHolder;
        this.text = str;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ResolveValueTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation resumable) {
        return new ResolveValueTask(this.counter, this.text, resumable);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // The text is used only while the counter is zero or below and the text is non-null.
        // Otherwise an empty string is passed. Example: counter 0 with text set passes the text,
        // and counter 1 passes an empty string.
        return VaultUtils.fetchAccountInfo(this.counter.element <= 0 && this.text != null ? this.text : "");
    }
}

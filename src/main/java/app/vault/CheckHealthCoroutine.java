package app.vault;

import au.com.alleza.ServiceStatusActivity;

/**
 * Checks the main host's health endpoint and hands checkEndpoint's result back from c.
 */
public final class CheckHealthCoroutine extends e1.h implements k1.p_2 {
    public final ServiceStatusActivity activity;

    public CheckHealthCoroutine(ServiceStatusActivity serviceStatusActivity, c1.d_2 continuation) {
        super(continuation);
        this.activity = serviceStatusActivity;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        s1.r_2 coroutineScope = (s1.r_2) obj;
        return ((CheckHealthCoroutine) h((c1.d_2) obj2, coroutineScope)).i(a1.h.c);
    }

    @Override
    public final c1.d_2 h(c1.d_2 continuation, Object obj) {
        return new CheckHealthCoroutine(this.activity, continuation);
    }

    @Override
    public final Object i(Object obj) {
        X0.l_2.b0(obj);
        return ServiceStatusActivity.checkEndpoint(this.activity, "https://vaultly.example/healthz");
    }
}

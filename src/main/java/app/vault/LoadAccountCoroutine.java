package app.vault;

import vault.util.VaultUtils;

/**
 * Fetches the device list for the stored email. Unlike the unit-returning coroutines, it hands the
 * fetch result back from c.
 */
public final class LoadAccountCoroutine extends e1.h implements k1.p_2 {
    public final String email;

    public LoadAccountCoroutine(String str, c1.d_2 continuation) {
        super(continuation);
        this.email = str;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        s1.r_2 coroutineScope = (s1.r_2) obj;
        return ((LoadAccountCoroutine) h((c1.d_2) obj2, coroutineScope)).i(a1.h.c);
    }

    @Override
    public final c1.d_2 h(c1.d_2 continuation, Object obj) {
        return new LoadAccountCoroutine(this.email, continuation);
    }

    @Override
    public final Object i(Object obj) {
        X0.l_2.b0(obj);
        return VaultUtils.fetchDeviceList(this.email);
    }
}

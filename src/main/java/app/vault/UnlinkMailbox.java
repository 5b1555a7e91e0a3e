package app.vault;

import org.json.JSONObject;

import vault.util.VaultUtils;

public final class UnlinkMailbox extends e1.h implements k1.p_2 {
    public final String token;

    public UnlinkMailbox(String token, c1.d_2 completion) {
        super(completion);
        this.token = token;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        // Runs the copy for its side effect only and always returns unit.
        UnlinkMailbox unlinkMailbox = (UnlinkMailbox) h((c1.d_2) obj2, (s1.r_2) obj);
        a1.h unit = a1.h.c;
        unlinkMailbox.i(unit);
        return unit;
    }

    @Override
    public final c1.d_2 h(c1.d_2 completion, Object obj) {
        return new UnlinkMailbox(token, completion);
    }

    @Override
    public final Object i(Object result) {
        X0.l_2.b0(result);
        // Sends an empty JSON body and ignores the response. Only an exception signals failure.
        VaultUtils.sendApiRequest("POST", "/v1/mail/unlink", token, new JSONObject());
        return a1.h.c;
    }
}

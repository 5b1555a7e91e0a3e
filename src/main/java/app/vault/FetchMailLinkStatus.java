package app.vault;

import org.json.JSONObject;

import vault.util.VaultUtils;

public final class FetchMailLinkStatus extends e1.h implements k1.p_2 {
    public final String token;

    public FetchMailLinkStatus(String token, c1.d_2 completion) {
        super(completion);
        this.token = token;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        return ((FetchMailLinkStatus) h((c1.d_2) obj2, (s1.r_2) obj)).i(a1.h.c);
    }

    @Override
    public final c1.d_2 h(c1.d_2 completion, Object obj) {
        return new FetchMailLinkStatus(token, completion);
    }

    @Override
    public final Object i(Object result) {
        // Request failures propagate out of i unchanged.
        X0.l_2.b0(result);
        JSONObject response = VaultUtils.sendApiRequest("GET", "/v1/mail/link", token, null);
        // A missing "linked" reads as false, and a missing "mailbox" reads as "". The status built
        // here therefore never holds a null mailbox.
        boolean linked = response.optBoolean("linked", false);
        String mailbox = response.optString("mailbox");
        return new MailLinkStatus(linked, mailbox);
    }
}

package app.vault;

import org.json.JSONObject;

import vault.util.VaultUtils;

/**
 * Links a mailbox on the server and returns the mailbox name the server reports.
 */
public final class LinkMailbox extends e1.h implements k1.p_2 {
    public final String token;
    public final String mailbox;
    public final String password;

    public LinkMailbox(String token, String mailbox, String password, c1.d_2 completion) {
        super(completion);
        this.token = token;
        this.mailbox = mailbox;
        this.password = password;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        return ((LinkMailbox) h((c1.d_2) obj2, (s1.r_2) obj)).i(a1.h.c);
    }

    @Override
    public final c1.d_2 h(c1.d_2 completion, Object obj) {
        String mailbox = this.mailbox;
        String password = this.password;
        return new LinkMailbox(token, mailbox, password, completion);
    }

    @Override
    public final Object i(Object result) {
        try {
            X0.l_2.b0(result);
            String token = this.token;
            String mailbox = this.mailbox;
            String password = this.password;
            // The password goes in the request body. optString returns "" rather than null when
            // "mailbox" is absent.
            String linkedMailbox = VaultUtils.sendApiRequest("POST", "/v1/mail/link", token, new JSONObject().put("mailbox", mailbox).put("password", password)).optString("mailbox");
            return linkedMailbox;
        } catch (Throwable error) {
            // A JSONException from put is rethrown without being declared or wrapped.
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

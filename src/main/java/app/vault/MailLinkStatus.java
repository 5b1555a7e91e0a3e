/*
 * Immutable pair of whether a mailbox is linked and its name, with value equality, hashing and
 * toString.
 */
package app.vault;

import kotlin.jvm.internal.Intrinsics;

public final class MailLinkStatus {
    public final boolean linked;
    public final String mailbox;

    public MailLinkStatus(boolean linked, String mailbox) {
        this.linked = linked;
        this.mailbox = mailbox;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MailLinkStatus)) {
            return false;
        }
        MailLinkStatus other = (MailLinkStatus) o;
        boolean otherLinked = other.linked;
        if (this.linked != otherLinked) {
            return false;
        }
        if (!Intrinsics.areEqual(mailbox, other.mailbox)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // hash = Boolean.hashCode(linked) * 31 + mailbox.hashCode(); for linked true and mailbox
        // "a" that is 1231*31 + 97 = 38258. mailbox must be non-null here, which
        // FetchMailLinkStatus ensures by using optString.
        int linkedHash = Boolean.hashCode(linked) * 31;
        return mailbox.hashCode() + linkedHash;
    }

    @Override
    public final String toString() {
        return "MailLinkStatus(linked=" + linked + ", mailbox=" + mailbox + ")";
    }
}

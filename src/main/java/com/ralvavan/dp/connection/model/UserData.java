package com.ralvavan.dp.connection.model;

import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * What the server knows of the current user: the account (anonymous until linked) and the rights,
 * i.e. the issues and titles the user has acquired.
 */
public class UserData {

    private Account _account = new Account(null);
    /**
     * Empty rather than null, so callers can read the rights before the first answer.
     */
    private Set<String> _acquiredIssueIds = Collections.emptySet();
    private Set<String> _acquiredTitleIds = Collections.emptySet();

    @NonNull
    public Account getAccount() {
        return _account;
    }

    public void setAccount(@NonNull Account account) {
        _account = account;
    }

    public boolean isLinked() {
        return _account.getCryptedMail() != null;
    }

    /**
     * Replaces the rights with the server's latest answer.
     */
    public synchronized void setRights(@NonNull Collection<String> issueIds, @NonNull Collection<String> titleIds) {
        // Copied into read-only sets: later changes to the caller's collections are not seen, and
        // duplicates collapse. A new answer replaces whole sets, so a set already handed out stays
        // as it was.
        _acquiredIssueIds = Collections.unmodifiableSet(new HashSet<String>(issueIds));
        _acquiredTitleIds = Collections.unmodifiableSet(new HashSet<String>(titleIds));
    }

    @NonNull
    public synchronized Set<String> getAcquiredIssueIds() {
        return _acquiredIssueIds;
    }

    @NonNull
    public synchronized Set<String> getAcquiredTitleIds() {
        return _acquiredTitleIds;
    }
}

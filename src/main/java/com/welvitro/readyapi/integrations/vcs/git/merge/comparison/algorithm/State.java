package com.welvitro.readyapi.integrations.vcs.git.merge.comparison.algorithm;

/**
 * How a node of a merged project compares with the common base: unchanged, added, changed or
 * removed on our side (local) or their side (remote), or changed on both sides differently.
 */
public enum State {
    UNCHANGED,
    ADDED_OURS,
    ADDED_THEIRS,
    CHANGED_OURS,
    CHANGED_THEIRS,
    REMOVED_OURS,
    REMOVED_THEIRS,
    CONFLICT;

    public boolean isOurs() {
        return this == ADDED_OURS || this == CHANGED_OURS || this == REMOVED_OURS;
    }

    public boolean isTheirs() {
        return this == ADDED_THEIRS || this == CHANGED_THEIRS || this == REMOVED_THEIRS;
    }
}

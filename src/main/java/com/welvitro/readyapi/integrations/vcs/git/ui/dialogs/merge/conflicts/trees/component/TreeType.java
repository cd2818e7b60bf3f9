package com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.component;

/**
 * The three trees of the merge conflicts dialog: our (local) version, their (remote) version and
 * the merge result.
 */
public enum TreeType {
    LOCAL,
    REMOTE,
    RESULT
}

package com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.tools;

import com.welvitro.readyapi.integrations.vcs.git.merge.comparison.algorithm.State;
import com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.component.MergeConflictTreeProperties;
import com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.component.TreeType;

import java.awt.Color;

/**
 * Helpers of the merge conflicts dialog.
 */
public class MergeConflictsDialogTools {
    private MergeConflictsDialogTools() {
    }

    /**
     * The tree whose side a merge state comes from: ours is the local tree, theirs the remote one;
     * an unresolved conflict or unchanged content belongs to the result itself.
     */
    public static TreeType getMergeSourceTreeType(State mergeState) {
        if (mergeState != null && mergeState.isOurs()) {
            return TreeType.LOCAL;
        }
        if (mergeState != null && mergeState.isTheirs()) {
            return TreeType.REMOTE;
        }
        return TreeType.RESULT;
    }

    public static Color getConflictRowBackgroundColor(TreeType treeType) {
        switch (treeType) {
            case LOCAL:
                return MergeConflictTreeProperties.LOCAL_CONFLICT_ROW_BACKGROUND_COLOR;
            case REMOTE:
                return MergeConflictTreeProperties.REMOTE_CONFLICT_ROW_BACKGROUND_COLOR;
            default:
                return MergeConflictTreeProperties.BASE_CONFLICT_ROW_BACKGROUND_COLOR;
        }
    }
}

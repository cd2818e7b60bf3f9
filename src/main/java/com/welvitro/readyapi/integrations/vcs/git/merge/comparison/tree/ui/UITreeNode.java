package com.welvitro.readyapi.integrations.vcs.git.merge.comparison.tree.ui;

import javax.swing.tree.TreeNode;

/**
 * A node of a merge tree as the dialog shows it: its label is its text, its value the content it
 * stands for (a property value, a script, a message).
 */
public interface UITreeNode extends TreeNode {
    String getValue();
}

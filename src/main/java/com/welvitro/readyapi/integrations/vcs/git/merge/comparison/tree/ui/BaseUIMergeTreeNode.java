package com.welvitro.readyapi.integrations.vcs.git.merge.comparison.tree.ui;

import com.welvitro.readyapi.integrations.vcs.git.merge.comparison.algorithm.State;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of one of the merge trees (local, remote, result): label, value, icon, its state against
 * the base and, in the result tree, the state of the side its content was taken from.
 */
public class BaseUIMergeTreeNode extends DefaultMutableTreeNode implements UITreeNode {
    private final String label;
    private final String value;
    private final Icon icon;
    private State state;
    private State mergeState;

    public BaseUIMergeTreeNode(String label, String value, Icon icon, State state) {
        this.label = label;
        this.value = value;
        this.icon = icon;
        this.state = state;
        this.mergeState = state;
    }

    @Override
    public String getValue() {
        return value;
    }

    public Icon getIcon() {
        return icon;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * The state of the side whose content the node holds; it stays CONFLICT until one side is
     * chosen.
     */
    public State getMergeState() {
        return mergeState;
    }

    public void setMergeState(State mergeState) {
        this.mergeState = mergeState;
    }

    @Override
    public String toString() {
        return label;
    }
}

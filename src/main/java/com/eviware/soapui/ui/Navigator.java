package com.eviware.soapui.ui;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.tree.SoapUITreeNode;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * The navigator: the tree of the workspace's projects and their items, whose nodes hold the model
 * items.
 */
public class Navigator extends JPanel {
    private final JTree tree;

    public Navigator(JTree tree) {
        super(new BorderLayout());
        this.tree = tree;
        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    /**
     * The item of the selected node; null when nothing is selected.
     */
    public ModelItem getSelectedItem() {
        TreePath path = tree.getSelectionPath();
        return path == null ? null : ((SoapUITreeNode) path.getLastPathComponent()).getModelItem();
    }
}

package com.eviware.soapui.support.editor.views.xml.outline.support;

import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

/**
 * The tree table of an XML outline over its model; with expandOnLoad every row is shown when new
 * content is set.
 */
public class XmlObjectTree extends JXTreeTable {
    private final boolean expandOnLoad;

    public XmlObjectTree(XmlObjectTreeModel model, boolean expandOnLoad) {
        super(model);
        this.expandOnLoad = expandOnLoad;
        // the columns (and the renderers and editors set on them) stay when new content is set
        setAutoCreateColumnsFromModel(false);
    }

    @Override
    public XmlObjectTreeModel getTreeTableModel() {
        return (XmlObjectTreeModel) super.getTreeTableModel();
    }

    public void setContent(String xml) {
        getTreeTableModel().setContent(xml);
        if (expandOnLoad) {
            expandAll();
        }
    }

    /**
     * The node of the selected row, or null when no row is selected.
     */
    public XmlTreeNode getSelectedTreeNode() {
        int row = getSelectedRow();
        TreePath path = row < 0 ? null : getPathForRow(row);
        return path == null ? null : (XmlTreeNode) path.getLastPathComponent();
    }

    public void release() {
        getTreeTableModel().release();
    }
}

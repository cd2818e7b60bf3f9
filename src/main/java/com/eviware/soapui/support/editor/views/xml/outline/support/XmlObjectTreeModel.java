package com.eviware.soapui.support.editor.views.xml.outline.support;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.tree.TreePath;

import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.jdesktop.swingx.treetable.AbstractTreeTableModel;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The outline of an XML message as a tree table: one row per element or attribute, first column
 * the node itself, second its text. The content is parsed against the schema type system, so its
 * objects know their schema types.
 */
public class XmlObjectTreeModel extends AbstractTreeTableModel {
    private static final String[] COLUMN_NAMES = {"Name", "Value"};

    private final SchemaTypeSystem schemaTypeSystem;
    private XmlObject xmlObject;

    public XmlObjectTreeModel(SchemaTypeSystem schemaTypeSystem) {
        this.schemaTypeSystem = schemaTypeSystem;
    }

    public SchemaTypeSystem getSchemaTypeSystem() {
        return schemaTypeSystem;
    }

    public XmlObject getXmlObject() {
        return xmlObject;
    }

    /**
     * Shows the content; content that is empty or not XML shows no rows.
     */
    public void setContent(String xml) {
        xmlObject = null;
        root = null;
        if (xml != null && !xml.trim().isEmpty()) {
            try {
                xmlObject = schemaTypeSystem.parse(xml, null, new XmlOptions().setLoadLineNumbers());
                Node document = xmlObject.getDomNode();
                Node element = document instanceof Document ? ((Document) document).getDocumentElement() : document;
                root = new XmlTreeNode(element, null);
            } catch (XmlException e) {
                xmlObject = null;
            }
        }
        modelSupport.fireNewRoot();
    }

    @Override
    public XmlTreeNode getRoot() {
        return (XmlTreeNode) root;
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == 0 ? XmlTreeNode.class : String.class;
    }

    @Override
    public Object getValueAt(Object node, int column) {
        XmlTreeNode xmlNode = (XmlTreeNode) node;
        return column == 0 ? xmlNode : xmlNode.getNodeText();
    }

    @Override
    public Object getChild(Object parent, int index) {
        return ((XmlTreeNode) parent).getChild(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return ((XmlTreeNode) parent).getChildCount();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return ((XmlTreeNode) parent).getIndexOfChild((XmlTreeNode) child);
    }

    @Override
    public boolean isLeaf(Object node) {
        return ((XmlTreeNode) node).getChildCount() == 0;
    }

    public TreePath getPath(XmlTreeNode node) {
        Deque<Object> path = new ArrayDeque<>();
        for (XmlTreeNode current = node; current != null; current = current.getParent()) {
            path.push(current);
        }
        return new TreePath(path.toArray());
    }

    /**
     * Tells the tree that the node and what is below it changed.
     */
    public void fireTreeStructureChanged(XmlTreeNode node) {
        modelSupport.fireTreeStructureChanged(getPath(node));
    }

    public void release() {
        xmlObject = null;
    }
}

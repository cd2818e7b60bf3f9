/*
 * Wraps a DOM node as an outline tree node and builds the whole subtree at once in the
 * constructor. An element gets one child for each attribute that is not a namespace declaration,
 * followed by one child for each child element. Other node types get no children. Navigation
 * methods read this fixed child list, and getNodeText collects an element's direct text and CDATA
 * content.
 */
package com.eviware.soapui.support.editor.views.xml.outline.support;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A node of the XML outline: an element (its attributes, then its child elements, are its
 * children) or an attribute. Its text is the text of the element or the value of the attribute.
 */
public class XmlTreeNode {
    private final Node domNode;
    private final XmlTreeNode parent;
    private final List<XmlTreeNode> children = new ArrayList<>();

    public XmlTreeNode(Node domNode, XmlTreeNode parent) {
        this.domNode = domNode;
        this.parent = parent;
        if (domNode instanceof Element) {
            NamedNodeMap attributes = domNode.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                Attr attribute = (Attr) attributes.item(i);
                // Namespace declarations such as xmlns or xmlns:p carry this namespace URI, so
                // they are left out of the outline.
                if (!"http://www.w3.org/2000/xmlns/".equals(attribute.getNamespaceURI())) {
                    children.add(new XmlTreeNode(attribute, this));
                }
            }
            // Element children come after the attributes, so for <a x="1"><b/></a> index 0 is @x
            // and index 1 is b.
            for (Node child = domNode.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    children.add(new XmlTreeNode(child, this));
                }
            }
        }
    }

    public Node getDomNode() {
        return domNode;
    }

    public XmlTreeNode getParent() {
        return parent;
    }

    public List<XmlTreeNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public int getChildCount() {
        return children.size();
    }

    public XmlTreeNode getChild(int index) {
        return children.get(index);
    }

    public int getIndexOfChild(XmlTreeNode child) {
        // Returns -1 for a node that is not a child of this one.
        return children.indexOf(child);
    }

    public boolean isAttribute() {
        return domNode.getNodeType() == Node.ATTRIBUTE_NODE;
    }

    public String getNodeName() {
        return isAttribute() ? "@" + domNode.getNodeName() : domNode.getNodeName();
    }

    /**
     * The attribute's value, or the element's text (that of its own text nodes, not of child
     * elements).
     */
    public String getNodeText() {
        if (isAttribute()) {
            return domNode.getNodeValue();
        }
        StringBuilder text = new StringBuilder();
        for (Node child = domNode.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        // Only direct text counts: for <a> hi <b>x</b> there </a> the pieces " hi " and " there "
        // join to " hi  there ", which trims to "hi  there".
        return text.toString().trim();
    }

    @Override
    public String toString() {
        return getNodeName();
    }
}

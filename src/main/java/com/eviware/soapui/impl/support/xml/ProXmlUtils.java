package com.eviware.soapui.impl.support.xml;

import com.eviware.soapui.support.editor.views.xml.outline.support.XmlTreeNode;

/**
 * XML helpers of the outline and message-content views.
 */
public class ProXmlUtils {
    private ProXmlUtils() {
    }

    /**
     * A leaf holds a value: an attribute, or an element without attributes or child elements.
     */
    public static boolean isLeaf(XmlTreeNode node) {
        return node.getChildCount() == 0;
    }
}

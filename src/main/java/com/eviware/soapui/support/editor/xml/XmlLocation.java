package com.eviware.soapui.support.editor.xml;

import com.eviware.soapui.support.editor.EditorLocation;

/**
 * A node of an XML document: its path and the schema documentation of the node, if any.
 */
public class XmlLocation implements EditorLocation<XmlDocument> {
    private final String xpath;
    private final String documentation;

    public XmlLocation(String xpath, String documentation) {
        this.xpath = xpath;
        this.documentation = documentation;
    }

    public String getXpath() {
        return xpath;
    }

    /**
     * The documentation the schema gives for the node; null when it gives none.
     */
    public String getDocumentation() {
        return documentation;
    }
}

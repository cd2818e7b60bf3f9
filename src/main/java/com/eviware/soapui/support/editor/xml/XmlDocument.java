package com.eviware.soapui.support.editor.xml;

import com.eviware.soapui.support.editor.EditorDocument;

/**
 * An editor document holding an XML message.
 */
public interface XmlDocument extends EditorDocument {
}

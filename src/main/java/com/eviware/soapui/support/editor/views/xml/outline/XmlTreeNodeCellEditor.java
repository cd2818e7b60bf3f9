package com.eviware.soapui.support.editor.views.xml.outline;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Edits the text of an outline cell in a text field.
 */
public class XmlTreeNodeCellEditor extends DefaultCellEditor {
    public XmlTreeNodeCellEditor() {
        super(new JTextField());
        setClickCountToStart(2);
    }

    /**
     * Ends an edit still open, dropping its text.
     */
    public void release() {
        cancelCellEditing();
    }
}

/*
 * Text-field builder: text, editability, width in columns and listeners are queued and applied to
 * a new JTextField when it is built.
 */
package com.welvitro.ready.ui.swing;

import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

/**
 * Builds text fields.
 */
public class JTextFieldBuilder extends JComponentBuilder<JTextFieldBuilder, JTextField> {
    @Override
    protected JTextField create() {
        return new JTextField();
    }

    public JTextFieldBuilder withText(String text) {
        return with(field -> field.setText(text));
    }

    public JTextFieldBuilder withEditable(boolean editable) {
        return with(field -> field.setEditable(editable));
    }

    public JTextFieldBuilder withColumns(int columns) {
        return with(field -> field.setColumns(columns));
    }

    public JTextFieldBuilder withDocumentListener(DocumentListener listener) {
        // The listener is attached to the document the field has at build time, so a document set
        // on the field later would not carry it.
        return with(field -> field.getDocument().addDocumentListener(listener));
    }

    public JTextFieldBuilder withActionListener(ActionListener listener) {
        // JTextField fires this when the user presses Enter in the field.
        return with(field -> field.addActionListener(listener));
    }
}

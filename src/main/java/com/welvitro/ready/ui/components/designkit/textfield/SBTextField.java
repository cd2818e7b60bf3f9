/*
 * Text field that, given a validator, recolours its text after every edit: red when the validator
 * rejects the text, otherwise the foreground it had when built.
 */
package com.welvitro.ready.ui.components.designkit.textfield;

import java.awt.Color;
import java.util.function.Predicate;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Text field of the design kit. With a validator, text it refuses is shown in red.
 */
public class SBTextField extends JTextField {

    public SBTextField(int columns, Predicate<String> validator) {
        super(columns);
        if (validator != null) {
            // Captured once here, so a foreground set later is replaced by this one on the next
            // valid edit.
            Color validForeground = getForeground();
            getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    check();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    check();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    check();
                }

                // Runs only on document changes, so the starting empty text is not checked until
                // the first edit.
                private void check() {
                    setForeground(validator.test(getText()) ? validForeground : Color.RED);
                }
            });
        }
    }
}

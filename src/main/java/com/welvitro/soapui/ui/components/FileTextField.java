/*
 * Lays out a text field that takes the free width, with a Browse button 4 pixels to its right. The
 * button opens a file dialog that starts from the field's current text. When the dialog returns a
 * file, its absolute path replaces the text; when it returns null, the field stays as it was.
 */
package com.welvitro.soapui.ui.components;

import com.eviware.soapui.support.UISupport;
import com.welvitro.soapui.ui.components.textfield.TextField;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A path field with a Browse button that fills it with the file the user picks.
 */
public class FileTextField extends JPanel {
    private final TextField textField = TextFieldFactory.createTextField();

    public FileTextField() {
        super(new BorderLayout(4, 0));
        JButton browseButton = new JButton("Browse...");
        browseButton.addActionListener(e -> {
            String current = textField.getText();
            File file = UISupport.getFileDialogs().openFile(this, "Select file", null, null, current);
            if (file != null) {
                textField.setText(file.getAbsolutePath());
            }
        });
        add(textField, BorderLayout.CENTER);
        add(browseButton, BorderLayout.EAST);
    }
}

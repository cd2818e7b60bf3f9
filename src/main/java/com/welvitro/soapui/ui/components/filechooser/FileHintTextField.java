/*
 * A path field with a Browse button beside it. The title, file type and extensions are plain
 * fields that are read only when Browse is clicked, so the setters may be called in any order
 * after construction. The chosen file's absolute path replaces the field's text, and the current
 * text is also passed to the file dialog.
 */
package com.welvitro.soapui.ui.components.filechooser;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.types.StringList;
import com.welvitro.soapui.ui.components.textfield.TextField;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A file path field with a hint and a Browse button; the file dialog opens with the title, file
 * type and extensions set on the field.
 */
public class FileHintTextField extends JPanel {
    private final TextField textField = TextFieldFactory.createTextField();
    private String title = "Select file";
    private String fileType;
    private String[] extensions;

    public FileHintTextField(String hintText) {
        super(new BorderLayout(4, 0));
        textField.setHintText(hintText);
        JButton browseButton = new JButton("Browse...");
        browseButton.addActionListener(e -> browse());
        add(textField, BorderLayout.CENTER);
        add(browseButton, BorderLayout.EAST);
    }

    private void browse() {
        Map<String, StringList> filters = null;
        // A filter map is built only when both the file type and the extensions are set; its
        // single entry keys the extensions by the file type. Otherwise the dialog gets null
        // filters.
        if (fileType != null && extensions != null) {
            filters = Map.of(fileType, new StringList(extensions));
        }
        File file = UISupport.getFileDialogs().openFile(this, title, filters, fileType, getText());
        // A null result from the dialog leaves the field's text as it was.
        if (file != null) {
            textField.setText(file.getAbsolutePath());
        }
    }

    public TextField getTextField() {
        return textField;
    }

    public String getText() {
        return textField.getText();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setHintText(String hintText) {
        textField.setHintText(hintText);
    }

    public void setExtensions(String[] extensions) {
        this.extensions = extensions;
    }
}

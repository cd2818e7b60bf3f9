/*
 * Reformats the whole text of a syntax text area as indented JSON when the text parses, then puts
 * the caret at the start; the one-argument constructor makes a silent "Format JSON" action.
 */
package com.eviware.soapui.impl.rest.panels.request.views.json.actions;

import com.eviware.soapui.support.JsonUtil;
import com.eviware.soapui.support.UISupport;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

/**
 * Pretty-prints the JSON in an editor. Text that is not JSON is left as it is, with an error
 * message when showErrors is set.
 */
public class FormatJsonAction extends AbstractAction {
    private final RSyntaxTextArea textArea;
    private final boolean showErrors;

    public FormatJsonAction(String name, RSyntaxTextArea textArea, boolean showErrors) {
        super(name);
        this.textArea = textArea;
        this.showErrors = showErrors;
    }

    public FormatJsonAction(RSyntaxTextArea textArea) {
        this("Format JSON", textArea, false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String text = textArea.getText();
        // Invalid text is left untouched; the user sees a message only with showErrors.
        if (!JsonUtil.isValidJson(text)) {
            if (showErrors) {
                UISupport.showErrorMessage("The content is not valid JSON.");
            }
            return;
        }
        try {
            // The parsed value, not the raw text, is what gets formatted and written back.
            textArea.setText(JsonUtil.format(JsonUtil.parseTrimmedText(text)));
            // The caret goes to the top of the reformatted text.
            textArea.setCaretPosition(0);
        } catch (IOException ex) {
            // A failed format keeps the old text; the exception message is shown only with
            // showErrors.
            if (showErrors) {
                UISupport.showErrorMessage(ex.getMessage());
            }
        }
    }
}

/*
 * Listens to an editor document and, on every insert, remove or attribute change, copies the
 * document's whole text into the bound step's message content. The step can be bound or replaced
 * at any time.
 */
package com.eviware.soapui.impl.multiconfiguration.panels;

import com.eviware.soapui.impl.multiconfiguration.ProMultiConfigurationTestStep;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Keeps the step's message content equal to the text of the message editor; with no step bound,
 * edits go nowhere.
 */
public class MetadataDocumentListener implements DocumentListener {
    private ProMultiConfigurationTestStep testStep;

    public void setMultiConfigurationTestStep(ProMultiConfigurationTestStep testStep) {
        this.testStep = testStep;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        update(e.getDocument());
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        update(e.getDocument());
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        update(e.getDocument());
    }

    private void update(Document document) {
        if (testStep == null) {
            return;
        }
        try {
            testStep.setMessageContent(document.getText(0, document.getLength()));
        } catch (BadLocationException e) {
            // Reading from 0 to the document's own length is not expected to fail, so a
            // BadLocationException is rethrown unchecked rather than swallowed.
            throw new IllegalStateException(e);
        }
    }
}

package com.eviware.soapui.impl.support;

import com.eviware.soapui.impl.multiconfiguration.ProMultiConfigurationTestStep;
import com.eviware.soapui.model.iface.ApiConnection;
import com.eviware.soapui.model.iface.Interface;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * The endpoints an API Connection step can use (those of its API), with the step's endpoint
 * selected. Choosing or typing an endpoint sets it on the step.
 */
public class EndpointsComboBoxModelPro extends DefaultComboBoxModel<String> {
    private final ProMultiConfigurationTestStep testStep;
    private boolean refreshing;

    public EndpointsComboBoxModelPro(ProMultiConfigurationTestStep testStep) {
        this.testStep = testStep;
        refresh();
    }

    public ApiConnection getApiConnection() {
        return testStep;
    }

    /**
     * Loads the endpoints of the step's API again and selects the step's endpoint.
     */
    public void refresh() {
        refreshing = true;
        try {
            removeAllElements();
            Interface<?> iface = testStep.getInterface();
            if (iface != null) {
                for (String endpoint : iface.getEndpoints()) {
                    addElement(endpoint);
                }
            }
            String endpoint = testStep.getEndpoint();
            if (endpoint != null && getIndexOf(endpoint) < 0) {
                addElement(endpoint);
            }
            super.setSelectedItem(endpoint);
        } finally {
            refreshing = false;
        }
    }

    @Override
    public void setSelectedItem(Object item) {
        super.setSelectedItem(item);
        if (!refreshing && item != null) {
            testStep.setEndpoint(item.toString());
        }
    }

    /**
     * Text typed into the combo box's editor becomes the step's endpoint as it is typed.
     */
    public void listenToChangesIn(Document document) {
        document.addDocumentListener(new DocumentListener() {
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
        });
    }

    private void update(Document document) {
        if (refreshing) {
            return;
        }
        try {
            testStep.setEndpoint(document.getText(0, document.getLength()));
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }
}

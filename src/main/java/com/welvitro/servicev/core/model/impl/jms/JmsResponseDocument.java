/*
 * Adapts a JMS mock response to an editor document. Reads and writes go straight to the response's
 * content string. The document listens to that content property so editors see outside edits. The
 * constructor adds the listener, and release must be called to remove it, otherwise the response
 * keeps a reference to the document.
 */
package com.welvitro.servicev.core.model.impl.jms;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockResponse;
import com.eviware.soapui.impl.wsdl.submit.transports.http.DocumentContent;
import com.eviware.soapui.support.editor.EditorDocument;
import com.eviware.soapui.support.editor.xml.support.AbstractXmlDocument;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.annotation.Nonnull;

public class JmsResponseDocument extends AbstractXmlDocument implements PropertyChangeListener {
    private final JmsMockResponse mockResponse;

    public JmsResponseDocument(JmsMockResponse response) {
        this.mockResponse = response;
        mockResponse.addPropertyChangeListener(WsdlMockResponse.RESPONSE_CONTENT_PROPERTY, this);
    }

    public void setDocumentContent(DocumentContent documentContent) {
        mockResponse.setResponseContent(documentContent.getContentAsString());
    }

    public void propertyChange(PropertyChangeEvent event) {
        fireContentChanged();
    }

    @Override
    public void release() {
        mockResponse.removePropertyChangeListener(WsdlMockResponse.RESPONSE_CONTENT_PROPERTY, this);
        super.release();
    }

    @Nonnull
    public DocumentContent getDocumentContent(EditorDocument.Format format) {
        // The requested format is ignored: content always comes back as the raw string, typed
        // "text/text".
        return new DocumentContent("text/text", mockResponse.getResponseContent());
    }
}

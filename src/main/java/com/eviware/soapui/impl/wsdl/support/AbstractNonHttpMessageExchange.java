/*
 * Implements MessageExchange for test steps that exchange messages without HTTP. Only the owning
 * step, a property map and the request and response contents carry data. Every header, attachment
 * and message query answers with a new empty container, while the operation, endpoint and raw data
 * are null. Subclasses supply getRequestContent and getResponseContent, which the XML accessors
 * return unchanged.
 */
package com.eviware.soapui.impl.wsdl.support;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.support.types.StringToStringMap;
import com.eviware.soapui.support.types.StringToStringsMap;

/**
 * A message exchange of a step that does not speak HTTP: no headers, attachments or raw data; the
 * content comes from the subclass.
 */
public abstract class AbstractNonHttpMessageExchange<T extends WsdlTestStep> implements MessageExchange {
    private final T modelItem;
    /**
     * getProperties hands out this map itself, so entries callers put there are what getProperty
     * later reads.
     */
    private final StringToStringMap properties = new StringToStringMap();

    protected AbstractNonHttpMessageExchange(T modelItem) {
        this.modelItem = modelItem;
    }

    @Override
    public T getModelItem() {
        return modelItem;
    }

    @Override
    public Operation getOperation() {
        return null;
    }

    @Override
    public String getEndpoint() {
        return null;
    }

    @Override
    public StringToStringMap getProperties() {
        return properties;
    }

    @Override
    public String getProperty(String name) {
        return properties.get(name);
    }

    @Override
    public String getRequestContentAsXml() {
        return getRequestContent();
    }

    @Override
    public String getResponseContentAsXml() {
        return getResponseContent();
    }

    @Override
    public StringToStringsMap getRequestHeaders() {
        // A new empty map on each call, so anything a caller adds to it is not kept.
        return new StringToStringsMap();
    }

    @Override
    public StringToStringsMap getResponseHeaders() {
        return new StringToStringsMap();
    }

    @Override
    public Attachment[] getRequestAttachments() {
        return new Attachment[0];
    }

    @Override
    public Attachment[] getResponseAttachments() {
        return new Attachment[0];
    }

    /**
     * The part name is not looked at, since there are never attachments.
     */
    @Override
    public Attachment[] getRequestAttachmentsForPart(String partName) {
        return new Attachment[0];
    }

    @Override
    public Attachment[] getResponseAttachmentsForPart(String partName) {
        return new Attachment[0];
    }

    @Override
    public String[] getMessages() {
        return new String[0];
    }

    /**
     * An exchange of this kind is never reported as discarded.
     */
    @Override
    public boolean isDiscarded() {
        return false;
    }

    /**
     * The raw data getters below return null rather than an empty array.
     */
    @Override
    public boolean hasRawData() {
        return false;
    }

    @Override
    public byte[] getRawRequestData() {
        return null;
    }

    @Override
    public byte[] getRawResponseData() {
        return null;
    }
}

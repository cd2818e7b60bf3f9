package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.model.iface.MessagePart;

/**
 * A named attachment part of an HTTP request.
 */
public class HttpAttachmentPart implements MessagePart.AttachmentPart {
    private final String name;

    public HttpAttachmentPart(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

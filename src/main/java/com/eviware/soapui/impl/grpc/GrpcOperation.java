/*
 * Models a single request under a gRPC method by reusing the HTTP request base class. It has no
 * HTTP verb, attachments, message parts, JMS settings or model-item link of its own. Each of those
 * accessors returns null or an empty array, and submit returns no Submit, so callers get no values
 * to work with from this type.
 */
package com.eviware.soapui.impl.grpc;

import com.eviware.soapui.config.GrpcOperationConfig;
import com.eviware.soapui.environmentspec.AbstractRequestDataHolder;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.support.AbstractHttpOperation;
import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.impl.wsdl.HttpAttachmentPart;
import com.eviware.soapui.impl.wsdl.support.jms.header.JMSHeaderConfig;
import com.eviware.soapui.impl.wsdl.support.jms.property.JMSPropertiesConfig;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.MessagePart;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.iface.Submit;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.support.MissedEndpointException;

import javax.annotation.Nonnull;

public class GrpcOperation extends AbstractHttpRequest<GrpcOperationConfig> implements Request {
    /**
     * The parent is typed as the HTTP operation base class, and forLoadTest is passed straight
     * through to it.
     */
    protected GrpcOperation(GrpcOperationConfig config, AbstractHttpOperation parent, String icon, boolean forLoadTest) {
        super(config, parent, icon, forLoadTest);
    }

    @Override
    public RestRequestInterface.HttpMethod getMethod() {
        return null;
    }

    @Override
    public MessagePart.AttachmentPart[] getDefinedAttachmentParts() {
        // Returns a new zero-length array on each call, so callers can loop over it without a null
        // check.
        return new MessagePart.AttachmentPart[0];
    }

    @Override
    public HttpAttachmentPart getAttachmentPart(String partName) {
        return null;
    }

    @Override
    public ModelItem getModelItem() {
        return null;
    }

    @Nonnull
    @Override
    protected AbstractRequestDataHolder getDataHolder() {
        return null;
    }

    @Override
    protected void releaseDataHolder() {

    }

    @Override
    public JMSHeaderConfig getJMSHeaderConfig() {
        return null;
    }

    @Override
    public JMSPropertiesConfig getJMSPropertiesConfig(boolean b) {
        return null;
    }

    @Override
    public Submit submit(SubmitContext submitContext, boolean b) throws SubmitException, MissedEndpointException {
        // Returns null instead of a Submit, so a caller gets no handle to wait on or to cancel.
        return null;
    }

    @Override
    public MessagePart[] getRequestParts() {
        // Request and response parts are both empty, matching the empty default parts of
        // GrpcMethod.
        return new MessagePart[0];
    }

    @Override
    public MessagePart[] getResponseParts() {
        return new MessagePart[0];
    }
}

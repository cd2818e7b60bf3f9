/*
 * Models a virtualized JMS destination as a mock operation. The destination is held both as a
 * JMSEndpoint object and as the JmsDestination operation property, with setEndpoint writing both.
 * The constructor takes the destination from its argument or from the stored property, wraps the
 * config's custom responses, repairs the default response and initializes assertions last.
 * Responses created through addNewMockResponse use the incoming reply-to. Routing, saved routed
 * responses and responses built from results are rejected with UnsupportedOperationException, and
 * getAssertableContent reads only text messages.
 */
package com.welvitro.servicev.core.model.impl.jms;

import com.eviware.soapui.config.CustomOperationConfig;
import com.eviware.soapui.config.CustomResponseConfig;
import com.eviware.soapui.events.mock.MockResponseAddedMessage;
import com.eviware.soapui.impl.wsdl.submit.transports.jms.JMSEndpoint;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.ready.virt.HasIcons;
import com.eviware.soapui.ready.virt.mock.CustomMockOperation;
import com.welvitro.ready.core.ReadyApiCoreModule;

import java.util.List;

import javax.annotation.Nullable;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

public class JmsMockOperation extends CustomMockOperation<JmsMockRequest, JmsMockResponse> implements HasIcons {
    private static final String DESTINATION_PROPERTY = "JmsDestination";

    public static final String ICON_NAME = "/jms_route.png";
    public static final String ICON_NAME_OK = "/connection_ok.png";
    public static final String ICON_NAME_NOK = "/connection_nok.png";
    /**
     * Replaced on every setEndpoint call; getEndpoint returns it while getEndpointAsString reads
     * the property.
     */
    private JMSEndpoint jmsEndpoint;

    @Nullable
    private JmsMockResult lastMockResult = null;

    public JmsMockOperation(CustomOperationConfig operationConfig, GenericMockService mockService) {
        this(operationConfig, null, mockService);
    }

    public JmsMockOperation(CustomOperationConfig operationConfig, String destination, GenericMockService mockService) {
        super(operationConfig, mockService, ICON_NAME);

        // The two-argument constructor receives null from the one-argument form, which then reuses
        // the destination already stored in the operation properties.
        if (destination == null) {
            setEndpoint(getOperationPropertyValue(DESTINATION_PROPERTY));
        } else {
            setEndpoint(destination);
        }

        for (CustomResponseConfig c : operationConfig.getCustomResponseList()) {
            addMockResponse(buildCustomResponse(c));
        }

        // If no default is configured or it names no existing response, the first response becomes
        // default; with zero responses nothing changes.
        if (!operationConfig.isSetDefaultResponse() || getMockResponseByName(getDefaultResponse()) == null) {
            if (getMockResponseCount() > 0) {
                setDefaultResponse(getMockResponseAt(0).getName());
            }
        }

        initAssertions();
    }

    @Override
    public String getOkIcon() {
        return ICON_NAME_OK;
    }

    @Override
    public String getFailIcon() {
        return ICON_NAME_NOK;
    }

    @Nullable
    @Override
    public JmsMockResult getLastMockResult() {
        return lastMockResult;
    }

    public void setLastMockResult(JmsMockResult lastMockResult) {
        this.lastMockResult = lastMockResult;
    }

    @Override
    public JmsMockResponse addNewMockResponse(String name) {
        JmsMockResponse result = addMockResponse(name);

        // New responses created here are set to use the incoming reply-to.
        result.asBindable().setUseIncomingReplyTo(true);

        ReadyApiCoreModule.getEventBus().postAsync(new MockResponseAddedMessage(getMockService(), result));

        return result;
    }

    private JmsMockResponse addMockResponse(String name) {
        CustomResponseConfig responseConfig = getConfig().addNewCustomResponse();
        responseConfig.setName(name);

        JmsMockResponse result = buildCustomResponse(responseConfig);
        addMockResponse(result);
        getMockService().fireMockResponseAdded(result);

        return result;
    }

    /**
     * Returns null without a last result, the text of a TextMessage, or wraps a JMSException in a
     * RuntimeException; any other message type throws UnsupportedOperationException.
     */
    @Override
    public String getAssertableContent() {
        JmsMockResult result = getLastMockResult();

        if (result == null) {
            return null;
        }

        Message incomingMessage = result.getIncomingMessage();
        if (incomingMessage instanceof TextMessage) {
            try {
                return ((TextMessage) incomingMessage).getText();
            } catch (JMSException e) {
                throw new RuntimeException("Unable to get assertable content", e);
            }
        }
        throw new UnsupportedOperationException("Unable to get Assertable Content on other messages than text at the moment");
    }

    @Override
    protected JmsMockResponse buildCustomResponse(CustomResponseConfig copy) {
        return new JmsMockResponse(copy, this);
    }

    public JMSEndpoint getEndpoint() {
        return jmsEndpoint;
    }

    public String getEndpointAsString() {
        return getOperationPropertyValue(DESTINATION_PROPERTY);
    }

    /**
     * Builds a new JMSEndpoint from the string and stores the same string as the property, keeping
     * both in step.
     */
    public JMSEndpoint setEndpoint(String endpoint) {
        jmsEndpoint = new JMSEndpoint(endpoint);
        setOperationPropertyValue(DESTINATION_PROPERTY, endpoint);
        return jmsEndpoint;
    }


    /**
     * Each routing accessor below throws, so code that reads or writes routing settings must not
     * be called on JMS operations.
     */
    @Override
    public boolean isRouteEnabled() {
        throw new UnsupportedOperationException("routeEnabled is not supported for JMS virts");
    }

    @Override
    public void setRouteEnabled(boolean routeEnabled) {
        throw new UnsupportedOperationException("routeEnabled is not supported for JMS virts");

    }

    @Override
    public boolean isSaveRoutedResponse() {
        throw new UnsupportedOperationException("saveRoutedResponse is not supported for JMS virts");
    }

    @Override
    public void addResponseFromResult(MockResult result) {
        throw new UnsupportedOperationException("addResponseFromResult is not supported for JMS virts");
    }

    @Override
    public void setSaveRoutedResponse(boolean saveRoutedResponse) {
        throw new UnsupportedOperationException("saveRoutedResponse is not supported for JMS virts");

    }

    public String getRouteScript() {
        throw new UnsupportedOperationException("routing is not supported for JMS virts");
    }

    public void setRouteScript(String script) {
        throw new UnsupportedOperationException("routing is not supported for JMS virts");

    }
}

package com.eviware.soapui.ready.virt.mock;

import com.eviware.soapui.config.CustomResponseConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.impl.wsdl.support.XmlBeansPropertiesTestPropertyHolder;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.mock.MockRunContext;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.support.scripting.SoapUIScriptEngine;
import com.eviware.soapui.support.scripting.SoapUIScriptEngineRegistry;
import com.eviware.soapui.support.types.StringToStringMap;

import java.net.HttpURLConnection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A configured answer of a JMS, JDBC or TCP mock operation. What it answers lives in its response
 * properties (the responseProperties element), which the protocol subclasses read and write; an
 * optional response script runs against each request before the answer is built.
 */
public abstract class CustomMockResponse extends AbstractWsdlModelItem<CustomResponseConfig> implements GenericMockResponse {

    private static final Logger log = LoggerFactory.getLogger(CustomMockResponse.class);

    protected final XmlBeansPropertiesTestPropertyHolder propertyHolder;
    private MockResult mockResult;

    protected CustomMockResponse(CustomResponseConfig config, CustomMockOperation mockOperation, String iconPath) {
        super(config, mockOperation, iconPath);
        if (!config.isSetResponseProperties()) {
            config.addNewResponseProperties();
        }
        propertyHolder = new XmlBeansPropertiesTestPropertyHolder(this, config.getResponseProperties());
    }

    public CustomMockOperation getMockOperation() {
        return (CustomMockOperation) getParent();
    }

    /**
     * Values a data source adds to the request context before the answer is built.
     */
    public abstract StringToStringMap getAdditionalContextProperties(MockRunContext context);

    /**
     * JMS, JDBC and TCP answers carry no HTTP status; they count as a normal answer.
     */
    @Override
    public int getResponseHttpStatus() {
        return HttpURLConnection.HTTP_OK;
    }

    public String getScript() {
        return getConfig().isSetScript() ? getConfig().getScript().getStringValue() : null;
    }

    public void setScript(String script) {
        (getConfig().isSetScript() ? getConfig().getScript() : getConfig().addNewScript()).setStringValue(script);
    }

    /**
     * Runs the response script for the request (with context, requestContext, mockContext,
     * mockRequest, mockResponse and log), so values it puts into the context are there when the
     * answer is built. A given result becomes this response's latest result and is returned.
     */
    public MockResult execute(CustomMockRequest request, MockResult result) throws DispatchException {
        String script = getScript();
        if (script != null && !script.trim().isEmpty()) {
            SoapUIScriptEngine engine = SoapUIScriptEngineRegistry.create(this);
            try {
                engine.setScript(script);
                engine.setVariable("context", request.getContext());
                engine.setVariable("requestContext", request.getRequestContext());
                engine.setVariable("mockContext", request.getContext());
                engine.setVariable("mockRequest", request);
                engine.setVariable("mockResponse", this);
                engine.setVariable("log", log);
                engine.run();
            } catch (Exception e) {
                throw new DispatchException("Response script of [" + getName() + "] failed", e);
            } finally {
                engine.release();
            }
        }
        if (result != null) {
            mockResult = result;
        }
        return result;
    }

    public MockResult getMockResult() {
        return mockResult;
    }

    public TestProperty getProperty(String name) {
        return propertyHolder.getProperty(name);
    }

    public String getPropertyValue(String name) {
        return propertyHolder.getPropertyValue(name);
    }

    public void setPropertyValue(String name, String value) {
        propertyHolder.setPropertyValue(name, value);
    }

    public String[] getPropertyNames() {
        return propertyHolder.getPropertyNames();
    }

    public List<TestProperty> getPropertyList() {
        return propertyHolder.getPropertyList();
    }
}

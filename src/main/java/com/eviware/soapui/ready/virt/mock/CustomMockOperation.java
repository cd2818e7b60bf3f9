package com.eviware.soapui.ready.virt.mock;

import com.eviware.soapui.config.CustomOperationConfig;
import com.eviware.soapui.config.CustomResponseConfig;
import com.eviware.soapui.config.MockOperationDispatchStyleConfig;
import com.eviware.soapui.impl.support.AbstractMockOperation;
import com.eviware.soapui.impl.support.AbstractMockResponse;
import com.eviware.soapui.impl.wsdl.support.XmlBeansPropertiesTestPropertyHolder;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockOperation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A mock operation of a JMS, JDBC or TCP virt: its responses (customResponse elements), its
 * dispatch settings and its protocol settings, which are kept as operation properties.
 */
public abstract class CustomMockOperation<Req extends CustomMockRequest, Resp extends CustomMockResponse>
        extends AbstractMockOperation<CustomOperationConfig, Resp> implements MockOperation<Req, Resp> {

    private static final Logger log = LoggerFactory.getLogger(CustomMockOperation.class);

    private XmlBeansPropertiesTestPropertyHolder operationProperties;

    protected CustomMockOperation(CustomOperationConfig config, GenericMockService mockService, String iconPath) {
        super(config, mockService, iconPath);
        bindOperationProperties(config);
    }

    protected abstract Resp buildCustomResponse(CustomResponseConfig config);

    /**
     * Whether this kind of operation can dispatch with the given style; every style unless a kind
     * narrows it.
     */
    protected boolean isDispatcherSupported(MockOperationDispatchStyleConfig.Enum dispatchStyle) {
        return true;
    }

    @Override
    public CustomMockService getMockService() {
        return (CustomMockService) super.getMockService();
    }

    @Override
    public String getIconImageAbsolutePath() {
        return getIconPath();
    }

    /**
     * JMS, JDBC and TCP operations belong to no SOAP or REST interface.
     */
    @Override
    public Interface getInterface() {
        Operation operation = getOperation();
        return operation == null ? null : operation.getInterface();
    }

    /**
     * Dispatch scripts are Groovy, as response scripts are.
     */
    @Override
    public String getScriptHelpUrl() {
        return AbstractMockResponse.SCRIPT_HELP_URL;
    }

    /**
     * Adds a response named name, saved with this operation, and tells the mock service.
     */
    @Override
    public Resp addNewMockResponse(String name) {
        CustomResponseConfig responseConfig = getConfig().addNewCustomResponse();
        responseConfig.setName(name);
        Resp response = buildCustomResponse(responseConfig);
        addMockResponse(response);
        getMockService().fireMockResponseAdded(response);
        return response;
    }

    @Override
    protected void removeResponseConfig(int index) {
        getConfig().removeCustomResponse(index);
    }

    // operation properties

    public String getOperationPropertyValue(String name) {
        return operationProperties.getPropertyValue(name);
    }

    public void setOperationPropertyValue(String name, String value) {
        operationProperties.setPropertyValue(name, value);
    }

    public boolean hasOperationProperty(String name) {
        return operationProperties.hasProperty(name);
    }

    public void removeOperationProperty(String name) {
        operationProperties.removeProperty(name);
    }

    private void bindOperationProperties(CustomOperationConfig config) {
        if (!config.isSetOperationProperties()) {
            config.addNewOperationProperties();
        }
        if (operationProperties == null) {
            operationProperties = new XmlBeansPropertiesTestPropertyHolder(this, config.getOperationProperties());
        } else {
            operationProperties.resetPropertiesConfig(config.getOperationProperties());
        }
    }

    // config

    /**
     * Binds this operation to config after it replaced the old one (setConfig): the operation
     * properties and the responses are read anew from it.
     */
    public void setupConfig(CustomOperationConfig config) {
        bindOperationProperties(config);
        for (Resp response : getMockResponses()) {
            response.release();
        }
        responses.clear();
        for (CustomResponseConfig responseConfig : config.getCustomResponseList()) {
            addMockResponse(buildCustomResponse(responseConfig));
        }
    }

    /**
     * Takes the operation settings of newConfig (name, description, dispatch style and script,
     * default response, route script and operation properties) into this operation's config and
     * dispatches by them from now on.
     */
    protected void updateFrom(CustomOperationConfig newConfig) {
        CustomOperationConfig config = getConfig();
        if (newConfig.isSetName()) {
            setName(newConfig.getName());
        }
        if (newConfig.isSetDescription()) {
            config.setDescription(newConfig.getDescription());
        } else if (config.isSetDescription()) {
            config.unsetDescription();
        }
        if (newConfig.isSetDispatchStyle()) {
            config.setDispatchStyle(newConfig.getDispatchStyle());
        } else if (config.isSetDispatchStyle()) {
            config.unsetDispatchStyle();
        }
        if (newConfig.isSetDispatchPath()) {
            config.setDispatchPath(newConfig.getDispatchPath());
        } else if (config.isSetDispatchPath()) {
            config.unsetDispatchPath();
        }
        if (newConfig.isSetRouteScript()) {
            config.setRouteScript(newConfig.getRouteScript());
        } else if (config.isSetRouteScript()) {
            config.unsetRouteScript();
        }
        setDefaultResponse(newConfig.isSetDefaultResponse() ? newConfig.getDefaultResponse() : null);
        if (newConfig.isSetOperationProperties()) {
            config.setOperationProperties(newConfig.getOperationProperties());
        }
        bindOperationProperties(config);

        initializeDispatchConfig(config);
        initializeDispatcher();
    }

    /**
     * A dispatch style that is missing or that this kind cannot use becomes SEQUENCE.
     */
    protected void initializeDispatchConfig(CustomOperationConfig config) {
        if (!config.isSetDispatchStyle() || !isDispatcherSupported(config.getDispatchStyle())) {
            config.setDispatchStyle(MockOperationDispatchStyleConfig.SEQUENCE);
        }
    }

    /**
     * Keeps the request route script (empty when none was written) in the operation settings, so
     * it is saved with the operation.
     */
    protected void initializeRequestRouteScript() {
        setRequestRouteScript(getRequestRouteScript());
    }

    /**
     * Builds the dispatcher for the configured dispatch style, replacing any earlier one.
     */
    protected void initializeDispatcher() {
        setDispatchStyle(getDispatchStyle());
    }

    /**
     * Text of a script shipped on the class path at resourcePath; empty (and a warning) when it is
     * not there.
     */
    protected String loadDefaultScript(ClassLoader classLoader, String resourcePath) {
        try (InputStream in = classLoader.getResourceAsStream(resourcePath)) {
            if (in == null) {
                log.warn("Default script {} not found on the class path", resourcePath);
                return "";
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            log.warn("Could not read default script {}", resourcePath, e);
            return "";
        }
    }
}

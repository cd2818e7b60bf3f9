/*
 * Connects a Groovy script editor to the service-wide routing script of a TCP virtual mock
 * service. Reading walks from the service to its stored configuration, then to the routing script
 * element and its string value. Saving goes through the service's persist method instead of
 * touching the configuration directly. The run button hands the service to a global execute
 * action. The constructor registers log, context, mockRunner and the request body for completion.
 */
package com.welvitro.servicev.core.model.editor;

import com.eviware.soapui.config.GenericMockServiceConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.AbstractGroovyEditorModel;
import com.welvitro.servicev.core.model.editor.actions.GlobalRoutingScriptExecuteAction;
import com.welvitro.servicev.core.model.editor.constants.GroovyRoutingScriptContextKeys;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;

import java.util.Optional;

import javax.swing.Action;

import org.apache.xmlbeans.XmlAnySimpleType;

public class GlobalRoutingScriptGroovyEditorModel extends AbstractGroovyEditorModel<TcpVirtMockService> {

    public static final String MODEL_NAME = "GlobalRoute";
    public static final String LOG_CLASS = "org.apache.logging.log4j.Logger";
    public static final String CONTEXT_CLASS = "com.eviware.soapui.model.mock.MockRunContext";
    public static final String MOCK_RUNNER_CLASS = "com.eviware.soapui.model.mock.MockRunner";
    /**
     * [B is the JVM class name of byte[]; unlike the per-operation routing editor, no body
     * template variable is registered here.
     */
    public static final String REQUEST_BODY_CLASS = "[B";

    public GlobalRoutingScriptGroovyEditorModel(TcpVirtMockService tcpVirtMockService) {
        super(tcpVirtMockService, MODEL_NAME);
        setKeywordTypes();
    }

    @Override
    public String getScript() {
        // Each link in the chain may be null: a missing service, configuration, routing script
        // element or value all yield an empty string.
        return Optional.ofNullable(getModelItem())
                .map(AbstractWsdlModelItem::getConfig)
                .map(GenericMockServiceConfig::getRoutingScript)
                .map(XmlAnySimpleType::getStringValue)
                .orElse("");
    }

    @Override
    public void setScript(String scriptText) {
        Optional<TcpVirtMockService> mockService = Optional.ofNullable(getModelItem());
        // When no service is attached, the text is not persisted and no error is raised.
        mockService.ifPresent(service -> service.persistRoutingScript(scriptText));
    }

    @Override
    public Action createRunAction() {
        TcpVirtMockService mockService = getModelItem();
        return new GlobalRoutingScriptExecuteAction(mockService);
    }

    /**
     * Init type keywords - provides code completion
     */
    private void setKeywordTypes() {
        setKeywordType(GroovyRoutingScriptContextKeys.LOG.getName(), LOG_CLASS);
        setKeywordType(GroovyRoutingScriptContextKeys.CONTEXT.getName(), CONTEXT_CLASS);
        setKeywordType(GroovyRoutingScriptContextKeys.MOCK_RUNNER.getName(), MOCK_RUNNER_CLASS);
        setKeywordType(GroovyRoutingScriptContextKeys.REQUEST_BODY.getName(), REQUEST_BODY_CLASS);
    }
}

/*
 * Connects a Groovy script editor to the request routing script kept on a single TCP mock
 * operation. Script text is read from and written back to that operation. The editor's run button
 * builds an execute action from the operation and its owning service. The constructor passes the
 * model name to the base editor and then registers the types of the script variables, so
 * completion knows them before anyone edits.
 */
package com.welvitro.servicev.core.model.editor;

import com.eviware.soapui.impl.support.AbstractMockOperation;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.AbstractGroovyEditorModel;
import com.welvitro.servicev.core.model.editor.actions.ActionRoutingScriptExecuteAction;
import com.welvitro.servicev.core.model.editor.constants.GroovyRoutingScriptContextKeys;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockOperation;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;

import java.util.Optional;

import javax.swing.Action;

public class ActionRoutingScriptGroovyEditorModel extends AbstractGroovyEditorModel<TcpMockOperation> {

    public static final String MODEL_NAME = "ActionRoute";
    public static final String LOG_CLASS = "org.apache.logging.log4j.Logger";
    public static final String CONTEXT_CLASS = "com.eviware.soapui.model.mock.MockRunContext";
    public static final String MOCK_RUNNER_CLASS = "com.eviware.soapui.model.mock.MockRunner";
    /**
     * [B is the JVM class name of byte[], so completion treats the body template and the request
     * body as raw byte arrays.
     */
    public static final String BODY_TEMPLATE_CLASS = "[B";
    public static final String REQUEST_BODY_CLASS = "[B";

    public ActionRoutingScriptGroovyEditorModel(TcpMockOperation tcpMockOperation) {
        super(tcpMockOperation, MODEL_NAME);
        setKeywordTypes();
    }

    @Override
    public String getScript() {
        TcpMockOperation mockOperation = getModelItem();
        // A missing operation or a null stored script both end in an empty string, so the editor
        // is never handed null.
        return Optional.ofNullable(mockOperation).map(AbstractMockOperation::getRequestRouteScript).orElse("");
    }

    @Override
    public void setScript(String scriptText) {
        Optional<TcpMockOperation> mockOperation = Optional.ofNullable(getModelItem());
        // With no operation attached, the edited text is dropped without error.
        mockOperation.ifPresent(operation -> operation.setRequestRouteScript(scriptText));
    }

    @Override
    public Action createRunAction() {
        TcpMockOperation mockOperation = getModelItem();
        // The cast requires the operation's service to be a TCP virtual service; any other service
        // type throws ClassCastException when the run action is built.
        TcpVirtMockService tcpMockService = (TcpVirtMockService) mockOperation.getMockService();
        return new ActionRoutingScriptExecuteAction(tcpMockService, mockOperation);
    }

    /**
     * Init type keywords - provides code completion
     */
    private void setKeywordTypes() {
        setKeywordType(GroovyRoutingScriptContextKeys.LOG.getName(), LOG_CLASS);
        setKeywordType(GroovyRoutingScriptContextKeys.CONTEXT.getName(), CONTEXT_CLASS);
        setKeywordType(GroovyRoutingScriptContextKeys.MOCK_RUNNER.getName(), MOCK_RUNNER_CLASS);
        setKeywordType(GroovyRoutingScriptContextKeys.BODY_TEMPLATE.getName(), BODY_TEMPLATE_CLASS);
        setKeywordType(GroovyRoutingScriptContextKeys.REQUEST_BODY.getName(), REQUEST_BODY_CLASS);
    }
}

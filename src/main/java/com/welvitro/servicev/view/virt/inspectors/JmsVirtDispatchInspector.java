package com.welvitro.servicev.view.virt.inspectors;

import com.eviware.soapui.impl.wsdl.panels.teststeps.support.AbstractGroovyEditorModel;
import com.eviware.soapui.model.mock.MockOperation;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.servicev.core.model.VirtItem;

/**
 * The dispatch of an operation of a JMS virt: as for other virts, but the dispatch script gets the
 * JMS request (with the incoming message) and the JMS operation.
 */
public class JmsVirtDispatchInspector extends VirtDispatchInspector {

    public JmsVirtDispatchInspector(MockOperation operation, VirtItem virtItem, StartTrialAction startTrialAction) {
        super(operation, virtItem, startTrialAction);
    }

    @Override
    protected void declareScriptVariables(AbstractGroovyEditorModel<?> model) {
        super.declareScriptVariables(model);
        model.setKeywordType("mockRequest", "com.welvitro.servicev.core.model.impl.jms.JmsMockRequest");
        model.setKeywordType("mockOperation", "com.welvitro.servicev.core.model.impl.jms.JmsMockOperation");
    }
}

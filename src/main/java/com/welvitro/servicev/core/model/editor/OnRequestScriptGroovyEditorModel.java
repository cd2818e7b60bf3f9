/*
 * Lets the Groovy script editor read, save and trial-run the on-request script of a mock service,
 * going straight to the service's getter and setter. The constructor registers log, context,
 * mockRunner and mockRequest for completion, with mockRequest typed as a generic mock request.
 */
package com.welvitro.servicev.core.model.editor;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.AbstractGroovyEditorModel;
import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.support.UISupport;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class OnRequestScriptGroovyEditorModel extends AbstractGroovyEditorModel {

    private static final String MODEL_NAME = "OnRequest";

    private final SvpMockService mockService;

    public OnRequestScriptGroovyEditorModel(SvpMockService mockService) {
        super(mockService, MODEL_NAME);
        this.mockService = mockService;
        setKeywordType("log", "org.apache.logging.log4j.Logger");
        setKeywordType("context", "com.eviware.soapui.model.mock.MockRunContext");
        setKeywordType("mockRunner", "com.eviware.soapui.model.mock.MockRunner");
        setKeywordType("mockRequest", "com.eviware.soapui.model.mock.GenericMockRequest");
    }

    @Override
    public String getScript() {
        return mockService.getOnRequestScript();
    }

    @Override
    public void setScript(String scriptText) {
        mockService.setOnRequestScript(scriptText);
    }

    @Override
    public Action createRunAction() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // A new context is created on every click from the service alone, with null as
                    // its second argument, and the script then runs with null in place of its
                    // second parameter.
                    WsdlMockRunContext context = new WsdlMockRunContext( mockService, null );
                    mockService.runOnRequestScript(context, null );
                }
                catch (Exception e1){
                    UISupport.showErrorMessage(e1);
                }
            }
        };
    }
}

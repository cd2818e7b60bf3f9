/*
 * Lets the Groovy script editor read, save and trial-run the after-request script of a mock
 * service. Text goes straight to and from the service's getter and setter. The constructor
 * registers log, context, mockRunner and mockResult so completion can resolve them.
 */
package com.welvitro.servicev.core.model.editor;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.AbstractGroovyEditorModel;
import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.support.UISupport;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class AfterRequestScriptGroovyEditorModel extends AbstractGroovyEditorModel {

    private static final String MODEL_NAME = "AfterRequest";
    private final SvpMockService mockService;

    public AfterRequestScriptGroovyEditorModel(SvpMockService mockService) {
        super(mockService, MODEL_NAME);
        this.mockService = mockService;
        setKeywordType("log", "org.apache.logging.log4j.Logger");
        setKeywordType("context", "com.eviware.soapui.model.mock.MockRunContext");
        setKeywordType("mockRunner", "com.eviware.soapui.model.mock.MockRunner");
        setKeywordType("mockResult", "com.eviware.soapui.model.mock.MockResult");
    }

    @Override
    public String getScript() {
        return mockService.getAfterRequestScript();
    }

    @Override
    public void setScript(String scriptText) {
        mockService.setAfterRequestScript(scriptText);
    }

    @Override
    public Action createRunAction() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Each click builds a fresh context from the service, with null as its second
                    // argument, and then runs the script with null for its second parameter.
                    WsdlMockRunContext context = new WsdlMockRunContext( mockService, null );
                    mockService.runAfterRequestScript(context, null );
                }
                catch (Exception e1){
                    UISupport.showErrorMessage(e1);
                }
            }
        };
    }
}

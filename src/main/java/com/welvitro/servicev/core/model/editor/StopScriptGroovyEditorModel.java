/*
 * Lets the Groovy script editor read, save and trial-run the stop script of a mock service,
 * reading and writing the text through the service's own accessors. Only log, context and
 * mockRunner are registered for completion.
 */
package com.welvitro.servicev.core.model.editor;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.AbstractGroovyEditorModel;
import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.support.UISupport;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class StopScriptGroovyEditorModel extends AbstractGroovyEditorModel {

    public static final String MODEL_NAME = "Stop";

    private final SvpMockService mockService;

    public StopScriptGroovyEditorModel(SvpMockService mockService) {
        super(mockService, MODEL_NAME);
        this.mockService = mockService;
        setKeywordType("log", "org.apache.logging.log4j.Logger");
        setKeywordType("context", "com.eviware.soapui.model.mock.MockRunContext");
        setKeywordType("mockRunner", "com.eviware.soapui.model.mock.MockRunner");
    }

    @Override
    public String getScript() {
        return mockService.getStopScript();
    }

    @Override
    public void setScript(String scriptText) {
        mockService.setStopScript(scriptText);
    }

    @Override
    public Action createRunAction() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Every click creates a separate context from the service with null as its
                    // second argument. The stop script is then run with null as its second
                    // parameter.
                    WsdlMockRunContext context = new WsdlMockRunContext( mockService, null );
                    mockService.runStopScript(context, null );
                }
                catch (Exception e1){
                    UISupport.showErrorMessage(e1);
                }
            }
        };
    }
}

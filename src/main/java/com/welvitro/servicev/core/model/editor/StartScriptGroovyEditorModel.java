/*
 * Lets the Groovy script editor read, save and trial-run the start script of a mock service,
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

public class StartScriptGroovyEditorModel extends AbstractGroovyEditorModel {

    private static final String MODEL_NAME = "Start";

    private final SvpMockService mockService;

    public StartScriptGroovyEditorModel(SvpMockService mockService) {
        super(mockService, MODEL_NAME);
        this.mockService = mockService;
        setKeywordType("log", "org.apache.logging.log4j.Logger");
        setKeywordType("context", "com.eviware.soapui.model.mock.MockRunContext");
        setKeywordType("mockRunner", "com.eviware.soapui.model.mock.MockRunner");
    }

    @Override
    public String getScript() {
        return mockService.getStartScript();
    }

    @Override
    public void setScript(String scriptText) {
        mockService.setStartScript(scriptText);
    }

    @Override
    public Action createRunAction() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Each run gets its own new context built from the service with a null second
                    // argument. The script itself is also invoked with null as its second
                    // parameter.
                    WsdlMockRunContext context = new WsdlMockRunContext( mockService, null );
                    mockService.runStartScript(context, null );
                }
                catch (Exception e1){
                    UISupport.showErrorMessage(e1);
                }
            }
        };
    }
}

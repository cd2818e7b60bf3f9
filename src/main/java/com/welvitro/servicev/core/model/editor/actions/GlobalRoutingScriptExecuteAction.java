/*
 * Swing action that runs the service-wide routing script of a TCP mock service with an empty byte
 * array as input. Any exception thrown during the run is turned into a UI error dialog and does
 * not escape the event handler.
 */
package com.welvitro.servicev.core.model.editor.actions;

import com.eviware.soapui.support.UISupport;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;
import com.welvitro.servicev.core.model.impl.tcp.interfaces.CheckedConsumer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class GlobalRoutingScriptExecuteAction extends AbstractAction {
    private final TcpVirtMockService mockService;

    public GlobalRoutingScriptExecuteAction(TcpVirtMockService mockService) {
        this.mockService = mockService;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        CheckedConsumer<ActionEvent> actionEventConsumer = event -> {
            // Unlike the per-operation action, no operation or operation data is supplied, so the
            // script sees only the empty array.
            mockService.runRoutingScript(new byte[0]);
        };
        wrapWithUIErrorHandlerAndApply(actionEventConsumer, actionEvent);
    }

    public TcpVirtMockService getMockService() {
        return mockService;
    }

    /**
     * Catches Exception only, so Errors raised by the script still reach the caller.
     */
    private void wrapWithUIErrorHandlerAndApply(CheckedConsumer<ActionEvent> actionEventConsumer, ActionEvent actionEvent) {
        try {
            actionEventConsumer.accept(actionEvent);
        } catch (Exception e) {
            UISupport.showErrorMessage(e);
        }
    }
}

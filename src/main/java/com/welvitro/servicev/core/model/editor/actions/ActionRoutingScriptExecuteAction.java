/*
 * Swing action that runs the routing script of one TCP mock operation against the owning mock
 * service. It passes that operation's binary data and the operation itself, plus an empty byte
 * array. Any exception thrown during the run is shown to the user in an error dialog and is not
 * passed on to the Swing event thread.
 */
package com.welvitro.servicev.core.model.editor.actions;

import com.eviware.soapui.support.UISupport;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockOperation;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;
import com.welvitro.servicev.core.model.impl.tcp.interfaces.CheckedConsumer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionRoutingScriptExecuteAction extends AbstractAction {
    private final TcpVirtMockService mockService;
    private final TcpMockOperation mockOperation;

    public ActionRoutingScriptExecuteAction(TcpVirtMockService mockService, TcpMockOperation mockOperation) {
        this.mockService = mockService;
        this.mockOperation = mockOperation;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        CheckedConsumer<ActionEvent> actionEventConsumer = event -> {
            // The script input comes from the stored operation's binary data, not from the event,
            // so the event argument is ignored.
            mockService.runRoutingScriptWithContext(mockOperation.getBinaryData(), mockOperation, new byte[0]);
        };
        wrapWithUIErrorHandlerAndApply(actionEventConsumer, actionEvent);
    }

    public TcpVirtMockService getMockService() {
        return mockService;
    }

    public TcpMockOperation getOperation() {
        return mockOperation;
    }

    /**
     * Only Exception subclasses are caught and shown; Errors still propagate to the caller.
     */
    private void wrapWithUIErrorHandlerAndApply(CheckedConsumer<ActionEvent> actionEventConsumer, ActionEvent actionEvent) {
        try {
            actionEventConsumer.accept(actionEvent);
        } catch (Exception e) {
            UISupport.showErrorMessage(e);
        }
    }
}

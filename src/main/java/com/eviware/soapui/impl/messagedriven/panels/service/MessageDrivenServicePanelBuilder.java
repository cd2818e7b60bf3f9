/*
 * Builds the desktop editor panel for a Kafka (message-driven) service.
 */
package com.eviware.soapui.impl.messagedriven.panels.service;

import com.eviware.soapui.impl.EmptyPanelBuilder;
import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenService;
import com.eviware.soapui.ui.desktop.DesktopPanel;

/**
 * Opens a Kafka (message-driven) service in its editor.
 */
public class MessageDrivenServicePanelBuilder extends EmptyPanelBuilder<MessageDrivenService> {
    @Override
    public DesktopPanel buildDesktopPanel(MessageDrivenService service) {
        return new MessageDrivenServiceDesktopPanel(service);
    }

    /**
     * Returning true tells callers that this builder does produce a panel.
     */
    @Override
    public boolean hasDesktopPanel() {
        return true;
    }
}

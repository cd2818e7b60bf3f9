/*
 * Shows a message-driven service as a desktop panel whose only tab lists its endpoints, with a
 * left matte border and the global default panel background. The constructor stores the service
 * before building the UI. If building throws, the error is shown and the panel is closed later on
 * the Swing event thread. No toolbar is supplied.
 */
package com.eviware.soapui.impl.messagedriven.panels.service;

import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenService;
import com.eviware.soapui.impl.wsdl.endpoint.ProApiEndpointOverviewPanel;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.support.ServiceDesktopPanel;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MessageDrivenServiceDesktopPanel extends ServiceDesktopPanel<MessageDrivenService> {
    private static final String endpointsTabTitle = "Endpoints";
    private static final String specificationTabTitle = "Specification";

    private final MessageDrivenService service;

    public MessageDrivenServiceDesktopPanel(MessageDrivenService modelItem) {
        // The service is passed to the superclass as an Interface, and the cast fails at runtime
        // if the model item does not implement it.
        super((Interface) modelItem);
        setBorder(createLeftMatteBorder());

        this.service = modelItem;

        try {
            buildDesktopPanelUI();
        } catch (Exception ex) {
            UISupport.showErrorMessage(ex);
            // Closing is deferred with invokeLater, so it runs after the constructor has returned
            // and the panel exists as a finished object.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ApplicationEnvironment.getDesktop().closeDesktopPanel(MessageDrivenServiceDesktopPanel.this);
                }
            });
        }
    }

    @Override
    protected Component buildViewContainer() {
        return (JPanel) super.buildViewContainer();
    }

    protected Component buildToolbar() {
        return null;
    }

    protected void addTabs() {
        // Only the endpoints tab is added.
        addTabView(endpointsTabTitle, buildEndpointsTab(service));
    }

    @Override
    protected JPanel buildSpacingPanel() {
        JPanel spacingPanel = super.buildSpacingPanel();
        spacingPanel.setBackground(GlobalStyles.defaultPanelBackgroundColor());
        return spacingPanel;
    }

    @Override
    protected ProApiEndpointOverviewPanel buildEndpointsTab(MessageDrivenService service) {
        return new ProApiEndpointOverviewPanel((Interface) service);
    }

    private JComponent createEmptyPanel() {
        return new JPanel();
    }
}

package com.welvitro.ready.apis;

import com.eviware.soapui.model.tree.nodes.support.InterfacesModelItem;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.welvitro.ready.core.module.support.SimpleModuleGui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import jakarta.inject.Inject;

/**
 * The APIs module's view: shows the panel its panel builder gives for the selected APIs node of a
 * project (the project overview, or the closed-project tab).
 */
public class ApisModuleGui extends SimpleModuleGui {
    private final ApisProjectOverviewPanelBuilder panelBuilder;
    private JPanel contentPanel;
    private DesktopPanel shownPanel;

    @Inject
    public ApisModuleGui(ApisProjectOverviewPanelBuilder panelBuilder) {
        super(ApisModule.NAME);
        this.panelBuilder = panelBuilder;
    }

    @Override
    protected JComponent buildUI() {
        contentPanel = new JPanel(new BorderLayout());
        return contentPanel;
    }

    @Override
    public boolean canDisplay(Object item) {
        return item instanceof InterfacesModelItem && panelBuilder.hasDesktopPanel();
    }

    @Override
    public Object display(Object model) {
        DesktopPanel panel = panelBuilder.buildDesktopPanel((InterfacesModelItem) model);
        // Builds the module's component on first use, which creates the content panel.
        getComponent();
        if (shownPanel != null) {
            shownPanel.onClose(false);
        }
        shownPanel = panel;
        contentPanel.removeAll();
        contentPanel.add(panel.getComponent(), BorderLayout.CENTER);
        contentPanel.revalidate();
        contentPanel.repaint();
        return panel;
    }

    @Override
    public String getModuleToolbarComponentGroupId() {
        return "ApisModuleToolbarComponents";
    }
}

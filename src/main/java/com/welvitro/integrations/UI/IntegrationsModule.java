/*
 * Registers the integrations module with the desktop and supplies its view, a padded panel with
 * one label at the top. Each time the view is activated, it asks the shared
 * IntegrationStateUpdater to recount and then shows the new count. The number is therefore fresh
 * at every activation, but it stays fixed while the view remains open.
 */
package com.welvitro.integrations.UI;

import com.welvitro.ready.core.module.support.PrivateReadyApiModule;
import com.welvitro.ready.core.module.support.SimpleModuleGui;
import com.welvitro.readyapi.integrations.common.IntegrationStateUpdater;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The integrations module of the desktop. It needs no licence; it shows how many projects of the
 * workspace are kept in a Git working tree.
 */
public final class IntegrationsModule extends PrivateReadyApiModule {
    public static final String MODULE_ID = "integrations";

    public IntegrationsModule() {
        super(MODULE_ID, "Integrations", 50, IntegrationsModuleGui.class);
    }

    public static class IntegrationsModuleGui extends SimpleModuleGui {
        private final JLabel countLabel = new JLabel();

        public IntegrationsModuleGui() {
            super("Integrations");
        }

        @Override
        protected JComponent buildUI() {
            JPanel panel = new JPanel(new BorderLayout());
            // A 24-pixel empty margin on every side keeps the label away from the module's edges.
            panel.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));
            panel.add(countLabel, BorderLayout.NORTH);
            return panel;
        }

        @Override
        public void activate() {
            super.activate();
            IntegrationStateUpdater updater = IntegrationStateUpdater.getInstance();
            // The count is refreshed before it is read, so the label reflects the workspace at
            // this activation.
            updater.updateIntegrationCount();
            countLabel.setText("Projects in Git repositories: " + updater.getIntegrationCount());
        }
    }
}

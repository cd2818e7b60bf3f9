/*
 * Collects the icon, description and optional advice panel for an EmptyStatePanel through chained
 * setters, then builds the panel.
 */
package com.welvitro.soapui.ui.components.emptystatepanel;

import javax.swing.Icon;
import javax.swing.JPanel;

public class EmptyStatePanelBuilder {
    /**
     * The icon defaults to the exclamation icon, while the description and advice panel stay null
     * unless set; a null advice panel drops the third row.
     */
    private Icon icon = EmptyStateStyle.EMPTY_STATE_EXCLAMATION_ICON;
    private String description;
    private JPanel advicePanel;

    public EmptyStatePanelBuilder withIcon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public EmptyStatePanelBuilder withDescription(String description) {
        this.description = description;
        return this;
    }

    public EmptyStatePanelBuilder withAdvicePanel(JPanel advicePanel) {
        this.advicePanel = advicePanel;
        return this;
    }

    public Icon getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public JPanel getAdvicePanel() {
        return advicePanel;
    }

    /**
     * Each call builds a new panel from the current values, so one builder can be reused.
     */
    public JPanel build() {
        return new EmptyStatePanel(this);
    }
}

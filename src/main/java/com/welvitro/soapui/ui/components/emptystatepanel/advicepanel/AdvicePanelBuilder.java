package com.welvitro.soapui.ui.components.emptystatepanel.advicepanel;

import com.welvitro.soapui.ui.components.emptystatepanel.EmptyStateStyle;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Builds the advice line under an empty-state description, for example what to click to get
 * content.
 */
public class AdvicePanelBuilder {
    private String label;

    public AdvicePanelBuilder withLabel(String label) {
        this.label = label;
        return this;
    }

    public JPanel build() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        panel.setOpaque(false);
        JLabel adviceLabel = new JLabel(label);
        adviceLabel.setFont(EmptyStateStyle.LABEL_FONT);
        panel.add(adviceLabel);
        return panel;
    }
}

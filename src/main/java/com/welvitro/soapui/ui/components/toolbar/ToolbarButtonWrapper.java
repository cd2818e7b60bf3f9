package com.welvitro.soapui.ui.components.toolbar;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Holds a toolbar button in a transparent panel, so that the toolbar lays it out like its other
 * items; enabling the wrapper enables the button.
 */
public class ToolbarButtonWrapper extends JPanel {
    private final ToolbarButton button;

    public ToolbarButtonWrapper(ToolbarButton button) {
        super(new BorderLayout());
        this.button = button;
        setOpaque(false);
        add(button, BorderLayout.CENTER);
    }

    public ToolbarButton getButton() {
        return button;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        button.setEnabled(enabled);
    }
}

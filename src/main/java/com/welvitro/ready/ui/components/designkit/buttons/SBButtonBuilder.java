package com.welvitro.ready.ui.components.designkit.buttons;

import java.awt.Font;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Builds the design kit's buttons: a primary button (the dialog's main action, in bold) or a
 * secondary one.
 * Text set on the builder replaces the name of the action.
 */
public class SBButtonBuilder {

    private final boolean primary;
    private Action action;
    private String text;

    private SBButtonBuilder(boolean primary) {
        this.primary = primary;
    }

    public static SBButtonBuilder createPrimaryButton() {
        return new SBButtonBuilder(true);
    }

    public static SBButtonBuilder createSecondaryButton() {
        return new SBButtonBuilder(false);
    }

    public SBButtonBuilder setAction(Action action) {
        this.action = action;
        return this;
    }

    public SBButtonBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public JButton build() {
        JButton button = action == null ? new JButton() : new JButton(action);
        if (text != null) {
            button.setText(text);
        }
        if (primary) {
            button.setFont(button.getFont().deriveFont(Font.BOLD));
        }
        return button;
    }
}

/*
 * Radio-button builder: text, listener, selection and group membership are queued and applied to a
 * new JRadioButton when it is built.
 */
package com.welvitro.ready.ui.swing;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Builds RadioButton components.
 */
public class JRadioButtonBuilder extends JComponentBuilder<JRadioButtonBuilder, JRadioButton> {
    @Override
    protected JRadioButton create() {
        return new JRadioButton();
    }

    public JRadioButtonBuilder withText(String text) {
        return with(button -> button.setText(text));
    }

    public JRadioButtonBuilder withActionListener(ActionListener listener) {
        return with(button -> button.addActionListener(listener));
    }

    public JRadioButtonBuilder withSelected(boolean selected) {
        return with(button -> button.setSelected(selected));
    }

    public JRadioButtonBuilder withButtonGroup(ButtonGroup group) {
        // Adds the built button to the given group, which lets at most one of its buttons be
        // selected at a time.
        return with(group::add);
    }
}

/*
 * Check-box builder: text, action listener and initial selection are queued and applied, in call
 * order, to a fresh JCheckBox when it is built.
 */
package com.welvitro.ready.ui.swing;

import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * Builds CheckBox components.
 */
public class JCheckBoxBuilder extends JComponentBuilder<JCheckBoxBuilder, JCheckBox> {
    @Override
    protected JCheckBox create() {
        return new JCheckBox();
    }

    public JCheckBoxBuilder withText(String text) {
        return with(button -> button.setText(text));
    }

    public JCheckBoxBuilder withActionListener(ActionListener listener) {
        return with(button -> button.addActionListener(listener));
    }

    public JCheckBoxBuilder withSelected(boolean selected) {
        return with(button -> button.setSelected(selected));
    }

}

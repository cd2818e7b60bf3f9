/*
 * Label builder: text, icon and text position are queued and applied to a new JLabel at build
 * time. Each call returns the builder for chaining.
 */
package com.welvitro.ready.ui.swing;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Builds labels.
 */
public class JLabelBuilder extends JComponentBuilder<JLabelBuilder, JLabel> {
    @Override
    protected JLabel create() {
        return new JLabel();
    }

    public JLabelBuilder withText(String text) {
        return with(label -> label.setText(text));
    }

    public JLabelBuilder withIcon(Icon icon) {
        return with(label -> label.setIcon(icon));
    }

    public JLabelBuilder withHorizontalTextPosition(int position) {
        return with(label -> label.setHorizontalTextPosition(position));
    }
}

/*
 * Button builder on the generic component builder: each with-method queues one setter for the
 * JButton that build creates, and returns the same builder for chaining.
 */
package com.welvitro.ready.ui.swing;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Builds Button components.
 */
public class JButtonBuilder extends JComponentBuilder<JButtonBuilder, JButton> {
    @Override
    protected JButton create() {
        return new JButton();
    }

    public JButtonBuilder withText(String text) {
        return with(button -> button.setText(text));
    }

    public JButtonBuilder withIcon(Icon icon) {
        return with(button -> button.setIcon(icon));
    }

    public JButtonBuilder withHorizontalTextPosition(int position) {
        return with(button -> button.setHorizontalTextPosition(position));
    }

    /**
     * Adds rather than replaces, so two calls register both listeners.
     */
    public JButtonBuilder withActionListener(ActionListener listener) {
        return with(button -> button.addActionListener(listener));
    }

}

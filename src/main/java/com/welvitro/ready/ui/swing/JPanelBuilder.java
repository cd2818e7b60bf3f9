/*
 * Panel builder that can take its layout, background, border and add-constraints from a
 * JPanelStyle. Panels start non-opaque, so only a background setting, which also sets opaque,
 * paints one.
 */
package com.welvitro.ready.ui.swing;

import com.welvitro.ready.ui.swing.style.JPanelStyle;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Builds panels; a panel style gives the layout, background, border and the constraints the panel
 * is added with.
 */
public class JPanelBuilder extends JComponentBuilder<JPanelBuilder, JPanel> {
    private Object styleConstraints;

    @Override
    protected JPanel create() {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        return panel;
    }

    public JPanelBuilder withLayout(LayoutManager layout) {
        return with(panel -> panel.setLayout(layout));
    }

    public JPanelBuilder withPanelStyle(JPanelStyle style) {
        // Unlike the other settings, this is kept in a field, which addTo(container) reads through
        // defaultConstraints before build runs.
        styleConstraints = style.constraints;
        if (style.layout != null) {
            withLayout(style.layout);
        }
        if (style.background != null) {
            withBackground(style.background);
        }
        if (style.border != null) {
            withBorder(style.border);
        }
        return this;
    }

    @Override
    protected Object defaultConstraints() {
        return styleConstraints;
    }

    @Override
    public JPanel build() {
        // Cleared so the next panel does not inherit these constraints; addTo has already read
        // them by this point.
        styleConstraints = null;
        return super.build();
    }
}

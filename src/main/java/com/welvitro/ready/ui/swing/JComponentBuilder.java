package com.welvitro.ready.ui.swing;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * A reusable builder of Swing components: the with-methods collect settings, and build (or addTo,
 * which also adds the component to a container) makes a new component with them. The settings are
 * then cleared, so the next component starts from none.
 */
public abstract class JComponentBuilder<B extends JComponentBuilder<B, C>, C extends JComponent> {
    private final List<Consumer<C>> settings = new ArrayList<>();

    protected abstract C create();

    @SuppressWarnings("unchecked")
    protected B with(Consumer<C> setting) {
        settings.add(setting);
        return (B) this;
    }

    public B withBackground(Color background) {
        return with(component -> {
            component.setOpaque(true);
            component.setBackground(background);
        });
    }

    public B withForeground(Color foreground) {
        return with(component -> component.setForeground(foreground));
    }

    public B withFont(Font font) {
        return with(component -> component.setFont(font));
    }

    public B withBorder(Border border) {
        return with(component -> component.setBorder(border));
    }

    public B withName(String name) {
        return with(component -> component.setName(name));
    }

    public B withToolTipText(String toolTipText) {
        return with(component -> component.setToolTipText(toolTipText));
    }

    public B withMouseListener(MouseListener listener) {
        return with(component -> component.addMouseListener(listener));
    }

    public B withFocusListener(FocusListener listener) {
        return with(component -> component.addFocusListener(listener));
    }

    public C build() {
        C component = create();
        List<Consumer<C>> pending = new ArrayList<>(settings);
        settings.clear();
        pending.forEach(setting -> setting.accept(component));
        return component;
    }

    /**
     * The constraints a component is added with when none are given.
     */
    protected Object defaultConstraints() {
        return null;
    }

    public C addTo(Container container) {
        Object constraints = defaultConstraints();
        C component = build();
        container.add(component, constraints);
        return component;
    }

    public C addTo(Container container, Object constraints) {
        C component = build();
        container.add(component, constraints);
        return component;
    }
}

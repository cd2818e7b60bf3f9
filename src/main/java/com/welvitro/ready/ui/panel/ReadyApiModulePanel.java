package com.welvitro.ready.ui.panel;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * A panel of a module's view: its content is made by {@link #build()} when the subclass calls
 * {@link #doBuild()}, and the module tells it when it is shown ({@link #activate()}) and hidden
 * ({@link #deactivate()}).
 */
public abstract class ReadyApiModulePanel extends JPanel {

    protected abstract Component build();

    /**
     * Builds the content and adds it to this panel.
     */
    protected void doBuild() {
        add(build());
    }

    public abstract void activate();

    public abstract void deactivate();
}

package com.welvitro.servicev.core.engine.impl.tcp.decoders.factories;

import javax.swing.JComponent;

/**
 * The settings editor of one delimiter strategy. Factories whose component listens to the decoder
 * override {@link #release()} to detach it when the view is closed.
 */
public class TcpDelimiterSetupView {

    private final JComponent component;

    public TcpDelimiterSetupView(JComponent component) {
        this.component = component;
    }

    public JComponent getComponent() {
        return component;
    }

    /**
     * The plain view holds no listeners, so there is nothing to detach.
     */
    public void release() {
    }
}

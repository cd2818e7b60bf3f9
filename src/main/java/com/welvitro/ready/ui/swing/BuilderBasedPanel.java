package com.welvitro.ready.ui.swing;

import javax.swing.JPanel;

/**
 * A panel whose content build makes with the builders; doBuild (re)builds it from scratch.
 */
public abstract class BuilderBasedPanel extends JPanel {
    protected final JPanelBuilder panelBuilder = new JPanelBuilder();
    protected final JLabelBuilder labelBuilder = new JLabelBuilder();
    protected final JButtonBuilder buttonBuilder = new JButtonBuilder();
    protected final JTextFieldBuilder textFieldBuilder = new JTextFieldBuilder();

    protected abstract void build();

    public void doBuild() {
        removeAll();
        build();
        revalidate();
        repaint();
    }
}

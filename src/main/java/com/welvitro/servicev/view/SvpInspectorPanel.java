package com.welvitro.servicev.view;

import com.welvitro.ready.ui.inspector.InspectorPanel;

import javax.swing.JComponent;

/**
 * An inspector of the virtualization module: a fixed label, the item it shows and a component
 * built the first time it is asked for.
 */
public abstract class SvpInspectorPanel implements InspectorPanel {

    private final Object source;
    private String label;
    private JComponent component;

    protected SvpInspectorPanel(String label, Object source) {
        this.label = label;
        this.source = source;
    }

    protected abstract JComponent buildComponent();

    @Override
    public JComponent getComponent() {
        if (component == null) {
            component = buildComponent();
        }
        return component;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public boolean isLabelEditable() {
        return false;
    }

    @Override
    public Object getSource() {
        return source;
    }

    @Override
    public String getHelpUrl() {
        return null;
    }
}

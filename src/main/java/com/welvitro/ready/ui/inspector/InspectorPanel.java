package com.welvitro.ready.ui.inspector;

import javax.swing.JComponent;

/**
 * A panel shown in the inspector area of the main window, with a label (editable or not), the
 * model object it inspects and a page of the online help.
 */
public interface InspectorPanel {
    JComponent getComponent();

    String getLabel();

    void setLabel(String label);

    boolean isLabelEditable();

    Object getSource();

    String getHelpUrl();
}

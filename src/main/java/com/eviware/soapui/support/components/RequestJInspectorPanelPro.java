/*
 * A panel with an optional content component in the center and, below it, a bar of toggle buttons
 * over an area showing the selected inspector's component; without content, the bar and area fill
 * the panel. Each click runs showInspector, which empties the area, deselects every other button
 * and shows the clicked inspector only if its button is still selected, so a second click closes
 * it. When built with inspectorOpen, the first inspector added opens at once.
 */
package com.eviware.soapui.support.components;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Inspectors under an editor: a bar with one toggle button per inspector that opens or closes its
 * content. The optional content component sits above the inspectors.
 */
public class RequestJInspectorPanelPro extends JPanel {

    private final JToolBar inspectorBar = new JToolBar();
    private final JPanel inspectorContent = new JPanel(new BorderLayout());
    private final boolean inspectorOpen;

    public RequestJInspectorPanelPro(JComponent contentComponent, boolean inspectorOpen) {
        super(new BorderLayout());
        this.inspectorOpen = inspectorOpen;
        inspectorBar.setFloatable(false);
        if (contentComponent != null) {
            add(contentComponent, BorderLayout.CENTER);
        }
        JPanel inspectorsPanel = new JPanel(new BorderLayout());
        inspectorsPanel.add(inspectorBar, BorderLayout.NORTH);
        inspectorsPanel.add(inspectorContent, BorderLayout.CENTER);
        add(inspectorsPanel, contentComponent == null ? BorderLayout.CENTER : BorderLayout.SOUTH);
    }

    /**
     * Only one inspector is open at a time; opening one closes the others.
     */
    public void addInspector(GroovyEditorInspector inspector) {
        JToggleButton button = new JToggleButton(inspector.getTitle());
        button.setToolTipText(inspector.getDescription());
        button.addActionListener(e -> showInspector(button, inspector));
        inspectorBar.add(button);
        // Only the first button added is selected and shown, that is, when the bar holds just one
        // component.
        if (inspectorOpen && inspectorBar.getComponentCount() == 1) {
            button.setSelected(true);
            showInspector(button, inspector);
        }
    }

    private void showInspector(JToggleButton button, GroovyEditorInspector inspector) {
        inspectorContent.removeAll();
        for (Component other : inspectorBar.getComponents()) {
            // The instanceof check skips any bar component that is not a toggle button.
            if (other != button && other instanceof JToggleButton) {
                ((JToggleButton) other).setSelected(false);
            }
        }
        if (button.isSelected()) {
            inspectorContent.add(inspector.getComponent(), BorderLayout.CENTER);
        }
        inspectorContent.revalidate();
        inspectorContent.repaint();
    }
}

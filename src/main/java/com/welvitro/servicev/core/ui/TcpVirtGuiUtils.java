/*
 * Static helpers for the TCP hex editor: one copies a code area's bytes into an array, another
 * wraps a hex editor panel in a toolbar that can open it in a separate dialog. The toolbar button
 * and the label both run OpenInWindowAction. That action edits the data holder in a
 * TcpHexEditorDialog, then pushes the dialog's data and settings back into the embedded panel.
 */
package com.welvitro.servicev.core.ui;

import com.eviware.soapui.support.SBPanel;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;
import com.eviware.soapui.support.icons.ImagePath;
import com.welvitro.ready.ui.components.designkit.labels.SBLabel;
import com.welvitro.ready.ui.components.designkit.labels.SBLabelFactory;
import com.welvitro.servicev.core.model.impl.tcp.TcpDataHolder;
import com.welvitro.servicev.core.ui.factory.TcpHexEditorPanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

import org.exbin.deltahex.swing.CodeArea;

public class TcpVirtGuiUtils {
    private static final String HEX_VIEWER_OPEN_IN_WINDOW_TITLE = "Open in a separate window";
    private static final String HEX_VIEWER_OPEN_IN_WINDOW_DESCRIPTION = "Open the HEX editor in a separate window";

    /**
     * Copies the entire content, starting at offset 0, into a new array of the data size cast to
     * int; an empty area gives a zero-length array.
     */
    public static byte[] getByteArrayFromCodeArea(CodeArea codeArea) {
        int length = (int) codeArea.getData().getDataSize();
        byte[] data = new byte[length];
        codeArea.getData().copyToArray(0, data, 0, length);

        return data;
    }

    public static JPanel buildHexEditorPanel(TcpDataHolder dataHolder, boolean editable) {
        JPanel panel = new SBPanel(new BorderLayout());
        JXToolBar newToolBar = UISupport.createSmallToolbar();
        var tcpHexEditorPanel = TcpHexEditorPanelFactory.createHexEditorPanel(dataHolder, editable);

        newToolBar.add(UISupport.createToolbarButton(new OpenInWindowAction(tcpHexEditorPanel, dataHolder, editable)));

        SBLabel label = SBLabelFactory.createDefaultLabel(HEX_VIEWER_OPEN_IN_WINDOW_TITLE).build();
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Each click builds a new action and passes a null event, which actionPerformed
                // does not read.
                new OpenInWindowAction(tcpHexEditorPanel, dataHolder, editable).actionPerformed(null);
            }
        });
        label.setToolTipText(label.getText());
        // Capping the maximum size at the preferred size stops the toolbar from stretching the
        // label.
        label.setMaximumSize(label.getPreferredSize());
        newToolBar.addFixed(label);

        panel.add(newToolBar, BorderLayout.NORTH);
        panel.add(tcpHexEditorPanel, BorderLayout.CENTER);

        return panel;
    }

    private static class OpenInWindowAction extends AbstractAction {
        private TcpDataHolder dataHolder;
        private TcpHexEditorPanel inspectorPanel;
        private boolean editable;

        public OpenInWindowAction(final TcpHexEditorPanel inspectorPanel, final TcpDataHolder dataHolder, final boolean editable) {
            putValue(SMALL_ICON, ImagePath.themed("/open_in_window.svg"));
            putValue(SHORT_DESCRIPTION, HEX_VIEWER_OPEN_IN_WINDOW_DESCRIPTION);

            this.dataHolder = dataHolder;
            this.editable = editable;
            this.inspectorPanel = inspectorPanel;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The dialog reads from the data holder, which the embedded panel's change listener
            // keeps current, not from the panel itself.
            TcpHexEditorDialog dialog = new TcpHexEditorDialog(dataHolder, editable);
            dialog.show();

            // Take over the edited data only when the dialog was not canceled.
            if (!dialog.isCanceled()) {
                inspectorPanel.setData(dialog.getData());
            }

            // Settings are applied whenever the dialog returns them, even after a cancel.
            if (dialog.getSettings() != null) {
                inspectorPanel.setSettings(dialog.getSettings());
            }
        }
    }
}

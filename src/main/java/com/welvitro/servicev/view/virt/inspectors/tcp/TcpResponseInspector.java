/*
 * Shows and edits the bytes of one TCP response. buildComponent puts the hex editor in the centre
 * of a border layout and adds the fixed description above it only when showDescription is set.
 */
package com.welvitro.servicev.view.virt.inspectors.tcp;

import com.welvitro.servicev.core.model.impl.tcp.TcpMockResponse;
import com.welvitro.servicev.core.ui.TcpVirtGuiUtils;
import com.welvitro.servicev.view.SvpInspectorPanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The bytes a TCP virt sends back with a response, in the hex editor; every edit is written to
 * the response.
 */
public class TcpResponseInspector extends SvpInspectorPanel {

    static final String DESCRIPTION = "The bytes the virtual service sends back with this response";

    private final TcpMockResponse response;
    private final boolean showDescription;

    public TcpResponseInspector(TcpMockResponse response, boolean showDescription) {
        super("Response", response);
        this.response = response;
        this.showDescription = showDescription;
    }

    @Override
    protected JComponent buildComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        if (showDescription) {
            panel.add(new JLabel(DESCRIPTION), BorderLayout.NORTH);
        }
        // Unlike the request inspectors, this passes true as the editable flag and hands over the
        // response object itself as the data holder.
        panel.add(TcpVirtGuiUtils.buildHexEditorPanel(response, true), BorderLayout.CENTER);
        return panel;
    }
}

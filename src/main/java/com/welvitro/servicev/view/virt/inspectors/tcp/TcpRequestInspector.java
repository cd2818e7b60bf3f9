/*
 * Shows the bytes received for one TCP request. buildComponent puts the hex editor in the centre
 * of a border layout, with the editable flag false, and adds the fixed description above it only
 * when showDescription is set.
 */
package com.welvitro.servicev.view.virt.inspectors.tcp;

import com.welvitro.servicev.core.model.impl.tcp.TcpMockRequest;
import com.welvitro.servicev.core.ui.TcpVirtGuiUtils;
import com.welvitro.servicev.view.SvpInspectorPanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The bytes a TCP virt received for one request, in the hex editor, read-only.
 */
public class TcpRequestInspector extends SvpInspectorPanel {

    static final String DESCRIPTION = "The bytes the virtual service received";

    private final TcpMockRequest request;
    private final boolean showDescription;

    public TcpRequestInspector(TcpMockRequest request, boolean showDescription) {
        super("Request", request);
        this.request = request;
        this.showDescription = showDescription;
    }

    @Override
    protected JComponent buildComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        if (showDescription) {
            panel.add(new JLabel(DESCRIPTION), BorderLayout.NORTH);
        }
        // The editor is given the request's virt request data, not the TcpMockRequest itself.
        panel.add(TcpVirtGuiUtils.buildHexEditorPanel(request.getVirtRequest(), false), BorderLayout.CENTER);
        return panel;
    }
}

package com.welvitro.servicev.view.virt.inspectors.tcp;

import com.welvitro.servicev.core.model.impl.tcp.TcpDataHolder;
import com.welvitro.servicev.core.ui.TcpVirtGuiUtils;
import com.welvitro.servicev.view.SvpInspectorPanel;

import javax.swing.JComponent;

/**
 * The request or response bytes of a transaction a TCP virt on a VirtServer logged, in the hex
 * editor, read-only.
 */
public class TcpRemoteTransactionItemInspector extends SvpInspectorPanel {

    private final TcpDataHolder holder;

    public TcpRemoteTransactionItemInspector(TcpDataHolder holder, boolean isResponse) {
        super(isResponse ? "Response" : "Request", holder);
        this.holder = holder;
    }

    @Override
    protected JComponent buildComponent() {
        return TcpVirtGuiUtils.buildHexEditorPanel(holder, false);
    }
}

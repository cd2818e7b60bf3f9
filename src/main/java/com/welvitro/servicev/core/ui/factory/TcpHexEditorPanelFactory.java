/*
 * Chooses the hex editor panel class from the runtime type of the data holder; editable is passed
 * through unchanged.
 */
package com.welvitro.servicev.core.ui.factory;

import com.welvitro.servicev.core.model.impl.tcp.TcpDataHolder;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockOperation;
import com.welvitro.servicev.core.ui.TcpHexEditorOperationPanel;
import com.welvitro.servicev.core.ui.TcpHexEditorPanel;

public class TcpHexEditorPanelFactory {

	public static TcpHexEditorPanel createHexEditorPanel(TcpDataHolder dataHolder, boolean editable) {
		TcpHexEditorPanel tcpHexEditorPanel;

		// A TcpMockOperation gets the operation-specific subclass. Any other holder, including
		// null (for which instanceof is false), gets the base panel.
		if (dataHolder instanceof TcpMockOperation) {
			tcpHexEditorPanel = new TcpHexEditorOperationPanel((TcpMockOperation) dataHolder, editable);
		} else {
			tcpHexEditorPanel = new TcpHexEditorPanel(dataHolder, editable);
		}

		return tcpHexEditorPanel;
	}
}

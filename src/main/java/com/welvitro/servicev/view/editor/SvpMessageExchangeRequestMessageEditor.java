/*
 * Swing editor for the request side of a message exchange. It shows the input tabs inside a single
 * expandable "Message" inspector, wrapped in a borderless scroll pane.
 */
package com.welvitro.servicev.view.editor;

import com.eviware.soapui.impl.wsdl.support.MessageExchangeRequestMessageEditor;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.support.components.ExpandablePanelInspector;
import com.eviware.soapui.support.components.JComponentInspector;

import javax.swing.JScrollPane;

public class SvpMessageExchangeRequestMessageEditor extends MessageExchangeRequestMessageEditor {

	public SvpMessageExchangeRequestMessageEditor(MessageExchange messageExchange) {
		super( messageExchange );
	}

	@Override
	protected JScrollPane buildContentPanel() {
		// Wraps the inspector panel's component so a long message can scroll; clearing the border
		// keeps the pane from drawing its own frame.
		JScrollPane scrollPane = new JScrollPane( getInspectorPanel().getComponent() );
		scrollPane.setBorder( null );
		return scrollPane;
	}

	@Override
	protected ExpandablePanelInspector buildInspector() {
		ExpandablePanelInspector inspectorPanel = new ExpandablePanelInspector();
		// The input tabs become the panel's only inspector, keyed "Message" and titled "Request
		// Message".
		inspectorPanel.addInspector( new JComponentInspector(getInputTabs(), "Message", "Request Message", true ));
		return inspectorPanel;
	}

}

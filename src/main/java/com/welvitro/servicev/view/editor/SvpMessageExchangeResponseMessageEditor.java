/*
 * Swing editor for the response side of a message exchange. It places the input tabs in one
 * expandable "Message" inspector inside a borderless scroll pane. When the constructor finds an
 * exchange with no response, it removes that inspector, so no response view is shown.
 */
package com.welvitro.servicev.view.editor;

import com.eviware.soapui.impl.wsdl.support.MessageExchangeModelItem;
import com.eviware.soapui.impl.wsdl.support.MessageExchangeResponseMessageEditor;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.support.components.ExpandablePanelInspector;
import com.eviware.soapui.support.components.JComponentInspector;

import javax.swing.JScrollPane;

public class SvpMessageExchangeResponseMessageEditor extends MessageExchangeResponseMessageEditor {

	public SvpMessageExchangeResponseMessageEditor(MessageExchange messageExchange) {
		super( messageExchange );
		// Acts only when an exchange is present and holds no response; a null exchange leaves the
		// inspector in place.
		if(((MessageExchangeModelItem)this.getModelItem()).getMessageExchange() != null && !((MessageExchangeModelItem)this.getModelItem()).getMessageExchange().hasResponse()){
		    ExpandablePanelInspector inspectorPanel = (ExpandablePanelInspector)getInspectorPanel();
		    if (inspectorPanel != null){
    		    // The "Message" key must match the name given in buildInspector, or the lookup
    		    // finds nothing to remove.
    		    inspectorPanel.removeInspector(inspectorPanel.getInspector("Message"));
		    }
		}		
	}

	@Override
	protected JScrollPane buildContentPanel() {
		JScrollPane scrollPane = new JScrollPane( getInspectorPanel().getComponent() );
		scrollPane.setBorder( null );
		return scrollPane;
	}

	@Override
	protected ExpandablePanelInspector buildInspector() {
		ExpandablePanelInspector inspectorPanel = new ExpandablePanelInspector();
		inspectorPanel.addInspector( new JComponentInspector(getInputTabs(), "Message", "Response Message", true ));
		return inspectorPanel;
	}

}

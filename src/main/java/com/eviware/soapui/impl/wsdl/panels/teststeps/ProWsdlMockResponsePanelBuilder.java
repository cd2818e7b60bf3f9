package com.eviware.soapui.impl.wsdl.panels.teststeps;

import com.eviware.soapui.impl.EmptyPanelBuilder;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockResponse;

import java.awt.Component;

import javax.swing.JLabel;

/**
 * The editor of a response of a SOAP virt: HTTP status and the SOAP message, with the content type
 * its SOAP version gives.
 */
public class ProWsdlMockResponsePanelBuilder extends EmptyPanelBuilder<WsdlMockResponse>
{
	@Override
	public Component buildOverviewPanel( WsdlMockResponse response )
	{
		MockResponseEditorPanel panel = new MockResponseEditorPanel( response );
		panel.header.add( new JLabel( "Content type: " + response.getContentType() ) );
		return panel;
	}

	@Override
	public boolean hasOverviewPanel()
	{
		return true;
	}
}

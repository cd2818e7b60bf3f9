package com.eviware.soapui.impl.wsdl.actions.support;

import com.eviware.soapui.support.SoapUITools;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * A button or menu action that opens a link in the system's browser.
 */
public class OpenUrlAction extends AbstractAction
{
	private final String url;

	public OpenUrlAction( String name, String url )
	{
		super( name );
		this.url = url;
		putValue( SHORT_DESCRIPTION, url );
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		SoapUITools.openURL( url );
	}
}

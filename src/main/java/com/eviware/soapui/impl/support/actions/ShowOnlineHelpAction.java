/*
 * A Swing action labelled Online Help, with a tooltip and icons, that opens a help page in the
 * default browser when performed. The stored path is turned into a full URL only at that time. Any
 * failure to open the browser is logged rather than shown.
 */
package com.eviware.soapui.impl.support.actions;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.net.URI;

import javax.swing.AbstractAction;
import javax.swing.Action;

import com.eviware.soapui.support.UISupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens a page of the online help in the browser; a url starting with "/" is a page of the product
 * documentation.
 */
public class ShowOnlineHelpAction extends AbstractAction
{
	private static final Logger log = LoggerFactory.getLogger( ShowOnlineHelpAction.class );
	/**
	 * Prefix joined to help paths that start with "/".
	 */
	private static final String HELP_BASE_URL = "https://support.welvitro.com/readyapi/docs";

	private final String helpUrl;

	public ShowOnlineHelpAction( String helpUrl )
	{
		super( "Online Help" );
		this.helpUrl = helpUrl;
		putValue( Action.SHORT_DESCRIPTION, "Show online help" );
		putValue( Action.SMALL_ICON, UISupport.createImageIcon( "/help.svg" ) );
		putValue( "rolloverIcon", UISupport.createImageIcon( "/help_hovered.svg" ) );
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		// "/page.html" becomes the base followed by "/page.html". A value without a leading "/" is
		// used as is.
		String url = helpUrl.startsWith( "/" ) ? HELP_BASE_URL + helpUrl : helpUrl;
		try
		{
			// URI.create rejects a malformed URL, and the desktop may not support browsing. The
			// broad catch covers both.
			Desktop.getDesktop().browse( URI.create( url ) );
		}
		catch( Exception ex )
		{
			// The exception is passed to the logger along with the URL, and the user sees nothing.
			log.warn( "Could not open {} in a browser", url, ex );
		}
	}
}

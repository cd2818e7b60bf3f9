package com.eviware.soapui.support.components;

import java.awt.Component;

/**
 * An embedded web browser for Swing windows.
 */
public interface WebViewBasedBrowserComponent
{
	/**
	 * What the browser does with pages that ask for a new window.
	 */
	enum PopupStrategy
	{
		/**
		 * No new windows: the request is refused.
		 */
		DISABLED
	}

	Component getComponent();

	void navigate( String url );

	/**
	 * Releases the browser; with cancelLoading a page still loading is stopped first.
	 */
	void close( boolean cancelLoading );
}

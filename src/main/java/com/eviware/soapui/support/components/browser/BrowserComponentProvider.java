package com.eviware.soapui.support.components.browser;

import com.eviware.soapui.support.components.WebViewBasedBrowserComponent;

/**
 * Makes the embedded browsers of the desktop.
 */
public interface BrowserComponentProvider
{
	/**
	 * @param addNavigationBar whether the browser shows an address bar above the page
	 */
	WebViewBasedBrowserComponent createBrowserComponent( boolean addNavigationBar,
			WebViewBasedBrowserComponent.PopupStrategy popupStrategy );
}

/*
 * Keeps one process-wide browser provider and makes browsers through it;
 * setBrowserComponentProvider has to run first, else createBrowserComponent throws
 * IllegalStateException.
 */
package com.eviware.soapui.support.components;

import com.eviware.soapui.support.components.browser.BrowserComponentProvider;

/**
 * Makes embedded browsers through the provider the desktop registers at start.
 */
public final class WebViewBasedBrowserComponentFactory
{
	/**
	 * Volatile, so a provider set on one thread is seen by threads that create browsers later.
	 */
	private static volatile BrowserComponentProvider browserComponentProvider;

	private WebViewBasedBrowserComponentFactory()
	{
	}

	public static void setBrowserComponentProvider( BrowserComponentProvider provider )
	{
		browserComponentProvider = provider;
	}

	public static WebViewBasedBrowserComponent createBrowserComponent( boolean addNavigationBar,
			WebViewBasedBrowserComponent.PopupStrategy popupStrategy )
	{
		// Read once, so the null check and the call use the same provider.
		BrowserComponentProvider provider = browserComponentProvider;
		if( provider == null )
			throw new IllegalStateException( "No browser component provider has been registered" );
		return provider.createBrowserComponent( addNavigationBar, popupStrategy );
	}
}

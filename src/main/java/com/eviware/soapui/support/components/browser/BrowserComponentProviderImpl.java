/*
 * Builds each browser as a Swing panel that holds a JFXPanel and, optionally, an address field
 * above it. The constructor posts the WebView setup to the JavaFX thread, and navigate and close
 * post their work after it. Location changes come back to the Swing thread to update the field.
 */
package com.eviware.soapui.support.components.browser;

import com.eviware.soapui.support.components.WebViewBasedBrowserComponent;

import java.awt.BorderLayout;
import java.awt.Component;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Browsers made of a JavaFX WebView in a JFXPanel. The WebView lives on the JavaFX thread, so every
 * call to it is passed there.
 */
public class BrowserComponentProviderImpl implements BrowserComponentProvider
{
	private static final BrowserComponentProviderImpl instance = new BrowserComponentProviderImpl();

	private BrowserComponentProviderImpl()
	{
	}

	public static BrowserComponentProviderImpl getInstance()
	{
		return instance;
	}

	@Override
	public WebViewBasedBrowserComponent createBrowserComponent( boolean addNavigationBar,
			WebViewBasedBrowserComponent.PopupStrategy popupStrategy )
	{
		return new WebViewBrowser( addNavigationBar, popupStrategy );
	}

	private static class WebViewBrowser implements WebViewBasedBrowserComponent
	{
		private final JPanel panel = new JPanel( new BorderLayout() );
		// creating the panel starts the JavaFX runtime
		private final JFXPanel fxPanel = new JFXPanel();
		/**
		 * Set only on the JavaFX thread, by the setup posted from the constructor, and only read
		 * there.
		 */
		private WebEngine engine;

		WebViewBrowser( boolean addNavigationBar, PopupStrategy popupStrategy )
		{
			panel.add( fxPanel, BorderLayout.CENTER );
			// Made even without a navigation bar, since the location listener always writes to it.
			JTextField addressField = new JTextField();
			if( addNavigationBar )
			{
				addressField.addActionListener( e -> navigate( addressField.getText() ) );
				panel.add( addressField, BorderLayout.NORTH );
			}
			Platform.runLater( () -> {
				WebView view = new WebView();
				engine = view.getEngine();
				if( popupStrategy == PopupStrategy.DISABLED )
					engine.setCreatePopupHandler( features -> null );
				// The field is a Swing component, so the new location is set on the Swing event
				// thread.
				engine.locationProperty().addListener( ( observable, oldLocation, location ) -> SwingUtilities
						.invokeLater( () -> addressField.setText( location ) ) );
				fxPanel.setScene( new Scene( view ) );
			} );
		}

		@Override
		public Component getComponent()
		{
			return panel;
		}

		@Override
		public void navigate( String url )
		{
			// Posted tasks run in posting order, so this runs after the setup that assigns the
			// engine.
			Platform.runLater( () -> engine.load( url ) );
		}

		@Override
		public void close( boolean cancelLoading )
		{
			Platform.runLater( () -> {
				if( cancelLoading )
					engine.getLoadWorker().cancel();
				engine.load( null );
				fxPanel.setScene( null );
			} );
		}
	}
}

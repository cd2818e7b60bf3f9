/*
 * Shows a read-only line, set once when the page is populated, telling whether requests go
 * directly, through the automatic system proxy, or through the host and port from the
 * application's proxy settings. The tab writes nothing back and keeps the base class's empty
 * cancel and dispose.
 */
package com.welvitro.soapui.ui.environment.endpoint;

import com.eviware.soapui.settings.ProxySettings;
import com.eviware.soapui.model.settings.Settings;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.soapui.ui.components.LabelFactory;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Shows how requests to the endpoint reach it: through the proxy of the preferences (automatic or
 * host and port) or directly. The proxy is set for all endpoints in the preferences.
 */
class ProxyTab extends BaseEndpointTab
{
	private JPanel component;
	private JLabel proxyLabel;

	ProxyTab( ServiceEndpointData serviceEndpointData )
	{
		super( serviceEndpointData );
	}

	@Override
	public String getType()
	{
		return "proxy";
	}

	@Override
	public int getIndex()
	{
		return 3;
	}

	@Override
	public String getTitle()
	{
		return "Proxy";
	}

	@Override
	public String getHint()
	{
		return "The proxy is set for all endpoints in the Proxy preferences.";
	}

	@Override
	public Component getComponent()
	{
		if( component == null )
		{
			component = new JPanel( new MigLayout( "wrap", "0[grow, fill]0", "0[]4[]" ) );
			component.add( LabelFactory.createDefaultLabel( "Requests go" ) );
			component.add( proxyLabel = new JLabel() );
		}
		return component;
	}

	@Override
	protected void populate()
	{
		Settings settings = ApplicationEnvironment.getSettings();
		// No settings, or the proxy not enabled, means direct requests; the automatic flag is
		// checked only when the proxy is enabled.
		if( settings == null || !settings.getBoolean( ProxySettings.ENABLE_PROXY, false ) )
			proxyLabel.setText( "directly (no proxy)" );
		else if( settings.getBoolean( ProxySettings.AUTO_PROXY, false ) )
			proxyLabel.setText( "through the system proxy (automatic)" );
		else
			proxyLabel.setText( "through " + settings.getString( ProxySettings.HOST, "" ) + ":"
					+ settings.getString( ProxySettings.PORT, "8080" ) );
	}
}

/*
 * Gives the header desktop panel a tab pane as its view container, filled by the subclass's
 * addTabs, with a spacing panel below it.
 */
package com.eviware.soapui.ui.support;

import com.eviware.soapui.impl.wsdl.endpoint.ProApiEndpointOverviewPanel;
import com.eviware.soapui.model.iface.Interface;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Desktop panel of a service (API): tabs under the header, the endpoints tab among them, above a
 * spacing panel.
 */
public abstract class ServiceDesktopPanel<T extends Interface> extends ModelItemHeaderDesktopPanel<T>
{
	private JTabbedPane tabs;

	@SuppressWarnings( "unchecked" )
	protected ServiceDesktopPanel( Interface service )
	{
		// The cast is unchecked through erasure, so a service of the wrong type fails only where
		// it is used as T.
		super( ( T )service );
	}

	@Override
	protected Component buildViewContainer()
	{
		JPanel container = new JPanel( new BorderLayout() );
		// The tab pane must exist before addTabs runs, because addTabView adds to it; calling
		// addTabView before the view container is built finds no tab pane.
		tabs = new JTabbedPane();
		addTabs();
		container.add( tabs, BorderLayout.CENTER );
		container.add( buildSpacingPanel(), BorderLayout.SOUTH );
		return container;
	}

	protected abstract void addTabs();

	protected void addTabView( String title, Component view )
	{
		tabs.addTab( title, view );
	}

	protected JPanel buildSpacingPanel()
	{
		return new JPanel();
	}

	protected ProApiEndpointOverviewPanel buildEndpointsTab( T service )
	{
		return new ProApiEndpointOverviewPanel( service );
	}
}

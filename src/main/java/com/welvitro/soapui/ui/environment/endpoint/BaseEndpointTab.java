package com.welvitro.soapui.ui.environment.endpoint;

import com.welvitro.soapui.ui.dialogs.tabbed.DialogButton;
import com.welvitro.soapui.ui.dialogs.tabbed.TabbedDialogModel;

import java.awt.Dimension;

import javax.swing.Action;

/**
 * A tab of the endpoint dialog. Tabs fill their fields from the service in populate and write
 * them back in onDispose; the buttons need nothing from them but the dialog's own closing.
 */
abstract class BaseEndpointTab implements TabbedDialogModel.Tab
{
	private static final Dimension TAB_DIMENSION = new Dimension( 460, 330 );

	protected final ServiceEndpointData serviceEndpointData;

	protected BaseEndpointTab( ServiceEndpointData serviceEndpointData )
	{
		this.serviceEndpointData = serviceEndpointData;
	}

	/**
	 * The room the tab needs in the dialog.
	 */
	public Dimension getTabDimension()
	{
		return TAB_DIMENSION;
	}

	/**
	 * Fills the tab's fields from the service.
	 */
	protected abstract void populate();

	@Override
	public void onComponentBuilt()
	{
		populate();
	}

	@Override
	public Action getActionForButton( DialogButton button )
	{
		return null;
	}

	@Override
	public boolean isButtonEnabled( DialogButton button )
	{
		return true;
	}

	@Override
	public String getHelpUrl()
	{
		return "/testing/environments/index.html";
	}

	@Override
	public String getHelpLink()
	{
		return "Learn about environments";
	}
}

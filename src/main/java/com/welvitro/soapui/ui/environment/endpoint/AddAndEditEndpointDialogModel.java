/*
 * Holds the tab list, button list and endpoint data behind the endpoint dialog. The constructor
 * fills in a missing service config from the endpoint type, then adds the Basic, Auth, optional
 * connection settings and Proxy tabs in that order. It then registers Save and Cancel buttons and
 * marks the first tab active. The window title depends on whether the data is flagged as editing.
 */
package com.welvitro.soapui.ui.environment.endpoint;

import com.eviware.soapui.config.ServiceConfig;
import com.welvitro.soapui.ui.dialogs.tabbed.DialogButton;
import com.welvitro.soapui.ui.dialogs.tabbed.TabbedDialogModel;
import com.welvitro.soapui.ui.dialogs.tabbed.TabbedModelChangedListener;

public class AddAndEditEndpointDialogModel implements TabbedDialogModel
{
	private final TabbedDialogModel.TabModel model;
	private final DialogButtonsModel buttons = DialogButtonsModel.createDefaultModel();
	private final ServiceEndpointData serviceEndpointData;

	public AddAndEditEndpointDialogModel( ServiceEndpointData serviceEndpointData )
	{
		// Null data is rejected at once, since the config setup and every tab below use it.
		if( serviceEndpointData == null )
		{
			throw new IllegalArgumentException();
		}
		this.serviceEndpointData = serviceEndpointData;
		// A config is created when absent so that the tabs have one to read and write; its type is
		// copied from the endpoint data.
		if( serviceEndpointData.serviceConfig == null )
		{
			serviceEndpointData.serviceConfig = ServiceConfig.Factory.newInstance();
			serviceEndpointData.serviceConfig.setType( serviceEndpointData.type );
		}
		model = TabbedDialogModel.TabModel.createDefaultModel();
		model.add( new BasicTab( serviceEndpointData ) );
		model.add( new AuthTab( serviceEndpointData ) );
		// Only message-driven endpoints get the connection settings tab, so the dialog has three
		// or four tabs.
		if( ServiceConfig.Type.MESSAGE_DRIVEN.equals( serviceEndpointData.type ) )
		{
			model.add( new ConnectionSettingsTab( serviceEndpointData ) );
		}
		model.add( new ProxyTab( serviceEndpointData ) );
		buttons.add( new DialogButton()
		{
			@Override
			public boolean isCancel()
			{
				return false;
			}

			@Override
			public boolean isDefault()
			{
				return true;
			}

			@Override
			public String getLabel()
			{
				return "Save";
			}
		} );
		buttons.add( new DialogButton()
		{
			@Override
			public boolean isCancel()
			{
				return true;
			}

			@Override
			public boolean isDefault()
			{
				return false;
			}

			@Override
			public String getLabel()
			{
				return "Cancel";
			}
		} );

		// The first tab added, the Basic tab, starts as the active one.
		model.active().setValue( model.get( 0 ) );
	}

	@Override
	public String getWindowTitle()
	{
		if( serviceEndpointData.editing )
		{
			return "Edit Endpoint";
		}
		else
		{
			return "Add Endpoint";
		}
	}

	@Override
	public TabbedDialogModel.TabModel getTabsModel()
	{
		return model;
	}

	/**
	 * The listener is not stored, so no model change is reported through it.
	 */
	@Override
	public void setModelChangedListener( TabbedModelChangedListener listener )
	{
	}

	@Override
	public DialogButtonsModel getButtonsModel()
	{
		return buttons;
	}

	public void confirm()
	{

	}

	public void cancel()
	{

	}

	public ServiceEndpointData getServiceEndpointData()
	{
		return serviceEndpointData;
	}
}

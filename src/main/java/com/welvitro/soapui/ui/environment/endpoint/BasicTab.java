/*
 * Builds the Basic page of the endpoint dialog and moves data between its fields and
 * ServiceEndpointData. The base class's onComponentBuilt calls populate once TabbedDialog has
 * added the page, and onDispose writes the fields back when the dialog closes. Which fields exist
 * depends on the data's flags: the environment and service boxes appear only when not editing, and
 * the credentials only when not a simple endpoint. Absent fields stay null, and later methods
 * check for that. cancel clears the service, so the onDispose that follows writes nothing.
 */
package com.welvitro.soapui.ui.environment.endpoint;

import com.eviware.soapui.config.EnvironmentEndpointConfig;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.environment.EnvironmentUtils;
import com.eviware.soapui.model.iface.Interface;
import com.welvitro.soapui.ui.components.LabelFactory;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * The address of the endpoint and its credentials; when a new endpoint is added, also the
 * environment and the service (an interface of the project of the dialog's kind) it is for.
 */
class BasicTab extends BaseEndpointTab
{
	/**
	 * Built on the first getComponent call; later calls return the same panel, so the fields are
	 * made once.
	 */
	private JPanel component;
	/**
	 * Null, like serviceField, when an existing endpoint is edited; populate and onDispose test
	 * this field for both.
	 */
	private JComboBox<String> environmentField;
	private JComboBox<String> serviceField;
	private JTextField endpointField;
	private JTextField usernameField;
	/**
	 * Username, password and domain are made together or not at all, so usernameField alone tells
	 * whether all three exist.
	 */
	private JTextField passwordField;
	private JTextField domainField;

	BasicTab( ServiceEndpointData serviceEndpointData )
	{
		super( serviceEndpointData );
	}

	@Override
	public String getType()
	{
		return "basic";
	}

	@Override
	public int getIndex()
	{
		return 0;
	}

	@Override
	public String getTitle()
	{
		return "Basic";
	}

	@Override
	public Component getComponent()
	{
		if( component == null )
		{
			component = new JPanel( new MigLayout( "wrap", "0[grow, fill]0", "0[]4[]10[]4[]" ) );
			if( !serviceEndpointData.editing )
			{
				// The default environment comes first, then the project's environments in order; a
				// project with environments Dev and Prod gives the default name, Dev, Prod.
				List<String> environments = new ArrayList<>();
				environments.add( com.eviware.soapui.model.environment.DefaultEnvironment.NAME );
				for( Environment environment : serviceEndpointData.project.getEnvironmentList() )
					environments.add( environment.getName() );
				component.add( LabelFactory.createDefaultLabel( "Environment" ) );
				component.add( environmentField = new JComboBox<>( environments.toArray( new String[0] ) ) );

				List<String> services = new ArrayList<>();
				for( Interface<?> iface : serviceEndpointData.project.getInterfaceList() )
				{
					// Only interfaces of the same service type as the dialog are offered.
					if( EnvironmentUtils.getInterfaceServiceType( iface ) == serviceEndpointData.type )
						services.add( iface.getName() );
				}
				component.add( LabelFactory.createDefaultLabel( "Service" ) );
				component.add( serviceField = new JComboBox<>( services.toArray( new String[0] ) ) );
			}
			component.add( LabelFactory.createDefaultLabel( "Endpoint" ) );
			component.add( endpointField = TextFieldFactory.createTextField() );
			if( !serviceEndpointData.simpleEndpoint )
			{
				component.add( LabelFactory.createDefaultLabel( "Username" ) );
				component.add( usernameField = TextFieldFactory.createTextField() );
				component.add( LabelFactory.createDefaultLabel( "Password" ) );
				component.add( passwordField = TextFieldFactory.createPasswordTextField() );
				component.add( LabelFactory.createDefaultLabel( "Domain" ) );
				component.add( domainField = TextFieldFactory.createTextField() );
			}
		}
		return component;
	}

	@Override
	protected void populate()
	{
		// The environment is preselected only when the box exists and a name was given.
		if( environmentField != null && serviceEndpointData.environmentName != null )
			environmentField.setSelectedItem( serviceEndpointData.environmentName );
		EnvironmentEndpointConfig endpoint = serviceEndpointData.serviceConfig.getEndpoint();
		// With no endpoint yet, the address and credentials stay empty.
		if( endpoint == null )
			return;
		endpointField.setText( endpoint.getStringValue() );
		if( usernameField != null )
		{
			usernameField.setText( endpoint.getUsername() );
			passwordField.setText( endpoint.getPassword() );
			domainField.setText( endpoint.getDomain() );
		}
	}

	/**
	 * A cancelled dialog hands back no service.
	 */
	@Override
	public void cancel()
	{
		// TabbedDialog calls this before dispose, so the onDispose of this and every other
		// endpoint tab sees the null and returns early.
		serviceEndpointData.serviceConfig = null;
	}

	/**
	 * Writes the fields into the service.
	 */
	@Override
	public void onDispose()
	{
		if( serviceEndpointData.serviceConfig == null )
			return;
		if( environmentField != null )
		{
			// When the service could be chosen, the chosen environment goes back into the data and
			// the chosen service name becomes the service's name.
			serviceEndpointData.environmentName = ( String )environmentField.getSelectedItem();
			serviceEndpointData.serviceConfig.setName( ( String )serviceField.getSelectedItem() );
		}
		// The endpoint is reused if set, otherwise added; ConnectionSettingsTab does the same, so
		// whichever tab writes first adds it and the other reuses it.
		EnvironmentEndpointConfig endpoint = serviceEndpointData.serviceConfig.isSetEndpoint()
				? serviceEndpointData.serviceConfig.getEndpoint() : serviceEndpointData.serviceConfig.addNewEndpoint();
		// Only the address is trimmed; username, password and domain are stored as typed.
		endpoint.setStringValue( endpointField.getText().trim() );
		if( usernameField != null )
		{
			endpoint.setUsername( usernameField.getText() );
			endpoint.setPassword( passwordField.getText() );
			endpoint.setDomain( domainField.getText() );
		}
	}
}

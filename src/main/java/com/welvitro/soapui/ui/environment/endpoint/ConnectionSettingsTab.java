/*
 * Edits the Kafka connection settings of an endpoint. They are stored in the project's settings
 * container and found through the id that the endpoint holds. populate reads them through
 * EndpointKafkaConnectionSettingsHolder when TabbedDialog builds the page. onDispose, unless a
 * cancel has cleared the service, finds or creates the container, the matching settings entry and
 * the endpoint, then writes the four fields. A new entry gets a random id that the endpoint then
 * stores, so a later edit finds the same entry.
 */
package com.welvitro.soapui.ui.environment.endpoint;

import com.eviware.soapui.config.EnvironmentEndpointConfig;
import com.eviware.soapui.config.KafkaConnectionSettingsConfig;
import com.eviware.soapui.config.KafkaConnectionSettingsContainerConfig;
import com.eviware.soapui.config.ProjectConfig;
import com.eviware.soapui.impl.multiconfiguration.EndpointKafkaConnectionSettingsHolder;
import com.welvitro.soapui.ui.components.LabelFactory;
import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;

import java.awt.Component;
import java.util.UUID;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * The Kafka connection settings of a message-driven endpoint: the schema registry and when a
 * subscription stops. They are kept in the project's settings container under an id the endpoint
 * refers to.
 */
class ConnectionSettingsTab extends BaseEndpointTab
{
	private JPanel component;
	private JTextField schemaRegistryField;
	/**
	 * Each spinner runs from 0 to Integer.MAX_VALUE in steps of 1 and starts at 0; the casts in
	 * onDispose expect Integer values from them.
	 */
	private JSpinner maxRunTimeField;
	private JSpinner maxIdleTimeField;
	private JSpinner maxMessagesField;

	ConnectionSettingsTab( ServiceEndpointData serviceEndpointData )
	{
		super( serviceEndpointData );
	}

	@Override
	public String getType()
	{
		return "connectionSettings";
	}

	@Override
	public int getIndex()
	{
		return 2;
	}

	@Override
	public String getTitle()
	{
		return "Connection Settings";
	}

	@Override
	public Component getComponent()
	{
		if( component == null )
		{
			component = new JPanel( new MigLayout( "wrap", "0[grow, fill]0", "0[]4[]" ) );
			component.add( LabelFactory.createDefaultLabel( "Schema Registry URL" ) );
			component.add( schemaRegistryField = TextFieldFactory.createTextField() );
			component.add( LabelFactory.createDefaultLabel( "Max run time (s)" ) );
			component.add( maxRunTimeField = TextFieldFactory.createNumberSpinner( 0, 0, Integer.MAX_VALUE, 1 ) );
			component.add( LabelFactory.createDefaultLabel( "Max idle time (s)" ) );
			component.add( maxIdleTimeField = TextFieldFactory.createNumberSpinner( 0, 0, Integer.MAX_VALUE, 1 ) );
			component.add( LabelFactory.createDefaultLabel( "Max messages received" ) );
			component.add( maxMessagesField = TextFieldFactory.createNumberSpinner( 0, 0, Integer.MAX_VALUE, 1 ) );
		}
		return component;
	}

	@Override
	protected void populate()
	{
		// Reads the current endpoint and project each time, so the page shows what the endpoint
		// refers to when the page is built.
		EndpointKafkaConnectionSettingsHolder settings = new EndpointKafkaConnectionSettingsHolder(
				serviceEndpointData.serviceConfig.getEndpoint(), serviceEndpointData.project );
		schemaRegistryField.setText( settings.getSchemaRegistryUrl() );
		maxRunTimeField.setValue( settings.getMaxRunTime() );
		maxIdleTimeField.setValue( settings.getMaxIdleTime() );
		maxMessagesField.setValue( settings.getMaxMessagesReceived() );
	}

	/**
	 * Writes the fields into the settings the endpoint refers to, made (with a new id) when it
	 * refers to none.
	 */
	@Override
	public void onDispose()
	{
		if( serviceEndpointData.serviceConfig == null )
			return;
		EnvironmentEndpointConfig endpoint = serviceEndpointData.serviceConfig.isSetEndpoint()
				? serviceEndpointData.serviceConfig.getEndpoint() : serviceEndpointData.serviceConfig.addNewEndpoint();
		ProjectConfig projectConfig = serviceEndpointData.project.getConfig();
		KafkaConnectionSettingsContainerConfig container = projectConfig.isSetKafkaConnectionSettingsContainer()
				? projectConfig.getKafkaConnectionSettingsContainer() : projectConfig.addNewKafkaConnectionSettingsContainer();
		KafkaConnectionSettingsConfig settings = null;
		// The loop does not stop at a match, so if several entries share the endpoint's id the
		// last one wins; an endpoint with no id matches none.
		for( KafkaConnectionSettingsConfig candidate : container.getConnectionSettingsList() )
		{
			if( endpoint.isSetConnectionSettingsId() && endpoint.getConnectionSettingsId().equals( candidate.getId() ) )
				settings = candidate;
		}
		// With no match (no id, or an id no entry has), a new entry with a random UUID is added
		// and the endpoint is pointed at it.
		if( settings == null )
		{
			settings = container.addNewConnectionSettings();
			settings.setId( UUID.randomUUID().toString() );
			endpoint.setConnectionSettingsId( settings.getId() );
		}
		// The schema registry element is created first, so getSchemaRegistry below has an element
		// to write the URL into.
		if( !settings.isSetSchemaRegistry() )
			settings.addNewSchemaRegistry();
		// The URL is trimmed; the three limits are stored as the spinners hold them.
		settings.getSchemaRegistry().setUrl( schemaRegistryField.getText().trim() );
		settings.setMaxRunTime( ( Integer )maxRunTimeField.getValue() );
		settings.setMaxIdleTime( ( Integer )maxIdleTimeField.getValue() );
		settings.setMaxMessagesReceived( ( Integer )maxMessagesField.getValue() );
	}
}

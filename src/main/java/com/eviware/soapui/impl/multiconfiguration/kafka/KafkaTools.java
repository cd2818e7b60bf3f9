/*
 * Static helpers for Kafka multi-configuration steps. They map the stored active-step name to an
 * operation type and find the project-level connection settings linked to the step interface's
 * endpoint in the active environment. They also find, and optionally create, a step's
 * per-environment connection settings in its environment spec. The constants are Kafka client
 * property names and their default values.
 */
package com.eviware.soapui.impl.multiconfiguration.kafka;

import com.eviware.soapui.config.EnvironmentEndpointConfig;
import com.eviware.soapui.config.KafkaConnectionSettingsConfig;
import com.eviware.soapui.config.KafkaConnectionSettingsContainerConfig;
import com.eviware.soapui.config.KafkaPublishStepConfig;
import com.eviware.soapui.config.KafkaStepEnvironmentSpecConfig;
import com.eviware.soapui.config.KafkaStepEnvironmentSpecEntryConfig;
import com.eviware.soapui.config.KafkaSubscribeStepConfig;
import com.eviware.soapui.config.MultiConfigurationStepConfig;
import com.eviware.soapui.config.ProjectConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.messagedrivenservice.common.KafkaOperationType;
import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationStepView;
import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationTestStep;
import com.eviware.soapui.impl.multiconfiguration.ProMultiConfigurationTestStep;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.environment.EnvironmentUtils;
import com.eviware.soapui.model.environment.Service;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.support.StringUtils;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class KafkaTools
{
	public static final String KEY_SERIALIZER_PROPERTY_NAME = "key.serializer";
	public static final String KEY_SERIALIZER_DEFAULT_PROPERTY_VALUE = "org.apache.kafka.common.serialization.StringSerializer";
	public static final String VALUE_SERIALIZER_PROPERTY_NAME = "value.serializer";
	public static final String VALUE_SERIALIZER_PROPERTY_DEFAULT_VALUE = "org.apache.kafka.common.serialization.StringSerializer";
	public static final String CONFLUENT_AVRO_SERIALIZER_NAME = "io.confluent.kafka.serializers.KafkaAvroSerializer";
	public static final String SCHEMA_REGISTRY_URL_KEY_NAME = "schema.registry.url";
	public static final String SCHEMA_REGISTRY_BASIC_AUTH_KEY_NAME = "schema.registry.basic.auth.user.info";
	public static final String BASIC_AUTH_CREDENTIALS_SOURCE_KEY_NAME = "basic.auth.credentials.source";
	public static final String MAX_BLOCK_MS_KEY = "max.block.ms";
	/**
	 * The value is 10000 milliseconds, which is ten seconds, and is kept as a string like the
	 * other property values.
	 */
	public static final String MAX_BLOCK_MS_DEFAULT_VALUE_MS = "10000";

	/**
	 * Returns null for any name other than the two Kafka view names, including a null active step.
	 */
	public static KafkaOperationType getActiveStepType( @Nonnull MultiConfigurationStepConfig multiConfigurationStepConfig )
	{
		String activeStep = multiConfigurationStepConfig.getActiveStep();
		if( MultiConfigurationStepView.KAFKA_PUBLISH.getTestStepName().equals( activeStep ) )
			return KafkaOperationType.PUBLISH;
		else if( MultiConfigurationStepView.KAFKA_SUBSCRIBE.getTestStepName().equals( activeStep ) )
			return KafkaOperationType.SUBSCRIBE;

		return null;
	}

	/**
	 * Returns null when the step has no interface, the active environment has no endpoint for it,
	 * the endpoint has no settings id, or no container entry carries that id. The search is
	 * linear, so the first entry with a duplicate id wins.
	 */
	@Nullable
	public static KafkaConnectionSettingsConfig getConnectionSettingsConfigFromActiveEnvironment(
			MultiConfigurationTestStep multiConfigurationTestStep, WsdlProject project )
	{

		Interface anInterface = multiConfigurationTestStep.getInterface();
		if( anInterface == null )
			return null;

		EnvironmentEndpointConfig activeEnvEndpointConfig = getActiveEnvironmentEndpointConfig( project, anInterface );
		KafkaConnectionSettingsConfig settingsConfig = null;
		if( activeEnvEndpointConfig != null && activeEnvEndpointConfig.isSetConnectionSettingsId() )
		{
			final KafkaConnectionSettingsContainerConfig connectionSettingsContainer = ( ( ProjectConfig )
					project.getConfig() ).getKafkaConnectionSettingsContainer();
			String connectionSettingsId = activeEnvEndpointConfig.getConnectionSettingsId();
			for( KafkaConnectionSettingsConfig kafkaConnectionSettingsConfig : connectionSettingsContainer
					.getConnectionSettingsList() )
			{
				if( StringUtils.sameString( connectionSettingsId, kafkaConnectionSettingsConfig.getId() ) )
				{
					settingsConfig = kafkaConnectionSettingsConfig;
					break;
				}
			}
		}
		return settingsConfig;
	}

	@Nullable
	private static EnvironmentEndpointConfig getActiveEnvironmentEndpointConfig( WsdlProject project,
			Interface anInterface )
	{
		// The service is looked up by both the interface name and its service type.
		final Service activeEnvironmentService = project.getActiveEnvironment().getService(
				anInterface.getName(), EnvironmentUtils.getInterfaceServiceType( anInterface ) );
		if( activeEnvironmentService != null && activeEnvironmentService.getEndpoint() != null )
			return activeEnvironmentService.getEndpoint().getConfig();

		return null;
	}

	/**
	 * Any step type other than subscribe is treated as publish. With createIfMissing false, it
	 * returns null without changing config when nothing is found; with it true, it adds the
	 * missing spec, entry or settings. Only the first entry with a matching environment id is
	 * used: for entries "a" and "b" with "b" active, "a" is skipped and b's settings are returned,
	 * added first if absent and creation is allowed.
	 */
	@Nullable
	public static KafkaConnectionSettingsConfig getKafkaConnectionSettingsConfigFromEnvironmentSpec( ProMultiConfigurationTestStep multiConfigurationTestStep, String activeEnvironmentId, boolean createIfMissing )
	{
		KafkaConnectionSettingsConfig envSpecKafkaConnectionSettingsConfig = null;
		KafkaStepEnvironmentSpecConfig environmentSpecForActiveEnvironmentConfig;

		final MultiConfigurationStepConfig multiConfigurationStepConfig =
				( MultiConfigurationStepConfig ) ( ( TestStepConfig ) multiConfigurationTestStep.getConfig() ).getConfig();
		if( multiConfigurationTestStep.getActiveStepType() == MultiConfigurationStepView.KAFKA_SUBSCRIBE )
		{
			KafkaSubscribeStepConfig kafkaSubscribeStepConfig = multiConfigurationStepConfig.getKafkaSubscribeStep();
			environmentSpecForActiveEnvironmentConfig = kafkaSubscribeStepConfig.getEnvironmentSpec();
			if( environmentSpecForActiveEnvironmentConfig == null )
			{
				if( createIfMissing )
					environmentSpecForActiveEnvironmentConfig = kafkaSubscribeStepConfig.addNewEnvironmentSpec();
				else
					return envSpecKafkaConnectionSettingsConfig;
			}
		}
		else
		{
			KafkaPublishStepConfig kafkaPublishStepConfig = multiConfigurationStepConfig.getKafkaPublishStep();
			environmentSpecForActiveEnvironmentConfig = kafkaPublishStepConfig.getEnvironmentSpec();
			if( environmentSpecForActiveEnvironmentConfig == null )
			{
				if( createIfMissing )
					environmentSpecForActiveEnvironmentConfig = kafkaPublishStepConfig.addNewEnvironmentSpec();
				else
					return envSpecKafkaConnectionSettingsConfig;
			}

		}

		// extract KafkaConnectionSettingsConfig for active environment
		// or if it's empty - create it.
		final List<KafkaStepEnvironmentSpecEntryConfig> entryList = environmentSpecForActiveEnvironmentConfig.getEntryList();
		if( entryList != null )
		{
			for( KafkaStepEnvironmentSpecEntryConfig envSpecEntry : entryList )
			{
				if( !envSpecEntry.getEnvironmentId().equals( activeEnvironmentId ) )
					continue;

				envSpecKafkaConnectionSettingsConfig = envSpecEntry.getConnectionSettings();
				if( envSpecKafkaConnectionSettingsConfig == null && createIfMissing )
				{
					envSpecKafkaConnectionSettingsConfig = createConnectionSettings( multiConfigurationTestStep, envSpecEntry );
				}
				return envSpecKafkaConnectionSettingsConfig;
			}
		}
		// This point is reached only when no entry matched, so the new entry is tagged with the
		// active environment id.
		if( createIfMissing )
		{
			KafkaStepEnvironmentSpecEntryConfig kafkaStepEnvironmentSpecEntryConfig = environmentSpecForActiveEnvironmentConfig.addNewEntry();
			kafkaStepEnvironmentSpecEntryConfig.setEnvironmentId( activeEnvironmentId );
			envSpecKafkaConnectionSettingsConfig = createConnectionSettings( multiConfigurationTestStep, kafkaStepEnvironmentSpecEntryConfig );
		}

		return envSpecKafkaConnectionSettingsConfig;
	}

	/**
	 * The new settings get a schema registry and only the property block for the step's direction,
	 * subscribe or publish.
	 */
	private static KafkaConnectionSettingsConfig createConnectionSettings(
			ProMultiConfigurationTestStep multiConfigurationTestStep, KafkaStepEnvironmentSpecEntryConfig envSpecEntry )
	{
		KafkaConnectionSettingsConfig envSpecKafkaConnectionSettingsConfig;
		envSpecKafkaConnectionSettingsConfig = envSpecEntry.addNewConnectionSettings();
		envSpecKafkaConnectionSettingsConfig.addNewSchemaRegistry();
		if( multiConfigurationTestStep.getActiveStepType() == MultiConfigurationStepView.KAFKA_SUBSCRIBE )
			envSpecKafkaConnectionSettingsConfig.addNewSubscribeProperties();
		else
			envSpecKafkaConnectionSettingsConfig.addNewPublishProperties();
		return envSpecKafkaConnectionSettingsConfig;
	}
}

/*
 * Implements a Kafka publish test step on top of KafkaCommonStep. The message body and the
 * metadata parameters are cached in fields, read lazily from the publish-step config and written
 * back to it in beforeSave. On a run, runInternal takes the content, message type and parameters
 * from the submit context when it holds them, and otherwise from the step. It expands properties
 * and passes the result to a KafkaPublishServant, which sends the message and is then released.
 * Connection settings come from an inner class that prefers environment-spec settings, then
 * active-environment settings, then the step's own config.
 */
package com.eviware.soapui.impl.multiconfiguration.kafka;

import com.eviware.soapui.config.KafkaMessageParameterConfig;
import com.eviware.soapui.config.KafkaMessageParametersConfig;
import com.eviware.soapui.config.KafkaPublishStepConfig;
import com.eviware.soapui.config.KafkaStepConfig;
import com.eviware.soapui.config.KafkaStepEnvironmentSpecConfig;
import com.eviware.soapui.config.PropertiesTypeConfig;
import com.eviware.soapui.config.SchemaRegistryConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.environmentspec.DefaultAuthProfileHolder;
import com.eviware.soapui.impl.multiconfiguration.MessageType;
import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationStepView;
import com.eviware.soapui.impl.multiconfiguration.kafka.publish.KafkaPublishServant;
import com.eviware.soapui.impl.multiconfiguration.kafka.publish.KafkaPublishTools;
import com.eviware.soapui.impl.multiconfiguration.panels.kafka.parameters.KafkaParameterHolder;
import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.impl.wsdl.support.CompressedStringSupport;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStepResult;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansion;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionUtils;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionsResult;
import com.eviware.soapui.model.testsuite.AssertionsListener;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.ui.support.EndpointUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class KafkaPublisherStep extends KafkaCommonStep
{
	private static final String PRODUCER_CONTENT_PROPERTY = "producerContent";
	private static final String VALUE_PROPERTY = "value";

	private String messageContent;
	private List<KafkaMetadataParameter> producerParameters;
	private KafkaInterfaceUpdateListener interfaceUpdateListener;

	/**
	 * Decides the starting body: with no stored message element it creates one and uses
	 * getInitialRequestMessage(); otherwise it decodes the stored one through getMessageContent.
	 */
	private void initDefaultEndpoint()
	{
		if( releaseAuthProfileHolder().getMessage() == null )
		{
			releaseAuthProfileHolder().addNewMessage();
			messageContent = getInitialRequestMessage();
		}
		else
		{
			messageContent = getMessageContent();
		}
	}

	@Override
	protected KafkaStepConfig getKafkaStepConfig()
	{
		return releaseAuthProfileHolder();
	}

	/**
	 * Connection settings are initialised from the project's active environment before the message
	 * body is loaded.
	 */
	public KafkaPublisherStep( WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest )
	{
		super( testCase, config, forLoadTest );
		Environment currentEnvironment = this.getProject().getActiveEnvironment();
		connectionSettings.initConfigsFromEnvironment( currentEnvironment );
		initDefaultEndpoint();
	}

	@Override
	public KafkaPublishConnectionSettingsImpl getConnectionSettings()
	{
		return connectionSettings;
	}
	/**
	 * The field has no initializer, so a value assigned while the superclass constructor runs is
	 * kept; an explicit initializer would run after super() and overwrite it.
	 */
	private KafkaPublishConnectionSettingsImpl connectionSettings;

	/**
	 * Replaces the cached parameter list; beforeSave persists whatever list is cached here.
	 */
	public void setProducesParameters( List<KafkaMetadataParameter> producerParameters )
	{
		this.producerParameters = producerParameters;
	}

	public String getProducerContent()
	{
		return getMessageContent();
	}

	/**
	 * Stores the content and then tells the listener, if one is set, to refresh the displayed
	 * message.
	 */
	public void setProducerContent( String producerContent )
	{
		setMessageContent( producerContent );
		updateInterface();
	}

	public void setInterfaceUpdateListener( KafkaInterfaceUpdateListener interfaceUpdateListener )
	{
		this.interfaceUpdateListener = interfaceUpdateListener;
	}

	/**
	 * The publish-step element must exist before the settings are built, because initConfig reads
	 * it and adds connection properties and a schema registry when they are unset.
	 */
	@Override
	protected void setActiveStep()
	{
		super.setActiveStep();
		if( eventDrivenTestStepConfig.getKafkaPublishStep() == null )
			eventDrivenTestStepConfig.addNewKafkaPublishStep();
		connectionSettings = new KafkaPublishConnectionSettingsImpl();
		connectionSettings.initConfig();
	}

	@Override
	public MultiConfigurationStepView getActiveStepType()
	{
		return MultiConfigurationStepView.KAFKA_PUBLISH;
	}

	/**
	 * Every persisted publish setting in this class is read and written through the config element
	 * returned here.
	 */
	private KafkaPublishStepConfig releaseAuthProfileHolder()
	{
		return eventDrivenTestStepConfig.getKafkaPublishStep();
	}

	/**
	 * Decodes the stored body only while the cache is null; once cached, later changes to the
	 * config are not seen here. Carriage returns are unescaped unless the project disables
	 * escaping, and if reading that project flag throws, the text is unescaped anyway.
	 */
	@Override
	public String getMessageContent()
	{
		if( releaseAuthProfileHolder().getMessage() == null )
			releaseAuthProfileHolder().addNewMessage();

		if( messageContent == null )
		{
			String xml = CompressedStringSupport.getString( releaseAuthProfileHolder().getMessage() );
			try
			{
				messageContent = getProject().isDisableCarriageReturnEscaping() ? xml : AbstractHttpRequest
						.unescapeCarriageReturnsIn( xml );
			}
			catch( Exception e )
			{
				messageContent = AbstractHttpRequest.unescapeCarriageReturnsIn( xml );
			}

		}

		return messageContent;
	}

	@Override
	public void setMessageContent( String messageContent )
	{
		// Comparing first makes an unchanged value a no-op; the comparison itself can fill the
		// cache from config.
		if( StringUtils.sameString( messageContent, getMessageContent() ) )
			return;

		this.messageContent = messageContent;
	}

	/**
	 * The endpoint is checked before any expansion or connection work. The parameters used are
	 * kept as the step's producerParameters, so parameters passed through the context also become
	 * the cached list.
	 */
	private void publishMessage( String content, List<KafkaMetadataParameter> parameters, MessageType messageType, SubmitContext context )
			throws Exception
	{
		EndpointUtil.checkEndpoint( getEndpoint(), getName() );
		this.producerParameters = parameters;

		WsdlTestRunContext runContext = new WsdlTestRunContext( this );

		// Entries whose name or value has no content after expansion are dropped, so a parameter
		// named "key" with an empty value is not sent.
		List<KafkaMetadataParameter> expandedParameters = KafkaPublishTools.getExpandedParameters( parameters, runContext ).stream()
				.filter( parameter -> StringUtils.hasContent( parameter.getName() ) && StringUtils.hasContent( parameter.getValue() ) ).collect( Collectors.toList() );
		// The body is expanded against the step's own run context, not the submit context passed
		// in.
		String preparedContent = PropertyExpander.expandProperties( runContext, content );

		KafkaPublishServant servant = new KafkaPublishServant( getProject() );
		servant.initialize( this, getChannelName(), expandedParameters, messageType );
		// Initial properties are loaded first, and the connection properties chosen by
		// getPublishConnectionProperties are applied to the same properties object afterwards.
		loadInitialProperties( servant.getProperties() );
		applyPropertiesConfig( servant.getProperties(), getConnectionSettings().getPublishConnectionProperties() );
		try
		{
			servant.produceMessage( preparedContent, context );
		}
		finally
		{
			// Releasing in finally frees the servant even when producing the message throws.
			servant.release();
		}
	}

	/**
	 * Each of the three inputs is resolved on its own: a context holding only "message-type" still
	 * uses the step's body and parameters. Any exception from publishing becomes a FAILED result
	 * carrying the exception's message, and nothing is rethrown.
	 */
	private WsdlTestStepResult runPublish( WsdlTestStepResult result, SubmitContext context )
	{
		// values supplied through the context take precedence over the step's own settings
		final String messageContent;
		// The casts in this method sit outside the try below, so a context property of another
		// type throws out of runPublish instead of marking the result FAILED.
		if( context!= null && context.hasProperty( "request-message" ) )
		{
			messageContent = ( String ) context.getProperty( "request-message" );
		}
		else
		{
			messageContent = getMessageContent();
		}
		final String messageTypeOfRequestMessage;
		if( context!= null && context.hasProperty( "message-type" ) )
		{
			messageTypeOfRequestMessage = ( String ) context.getProperty( "message-type" );
		}
		else
		{
			messageTypeOfRequestMessage = getMessageType();
		}
		// MessageType.JSON is passed as the fallback when the type text does not resolve.
		MessageType messageType = MessageType.get( messageTypeOfRequestMessage, MessageType.JSON );

		List<KafkaMetadataParameter> requestMetadataParameters;
		if( context!= null && context.hasProperty( "request-parameters" ) )
		{
			requestMetadataParameters = ( List<KafkaMetadataParameter> ) context.getProperty( "request-parameters" );
		}
		else
		{
			requestMetadataParameters = this.getProducerParameters();
		}
		try
		{
			publishMessage( messageContent, requestMetadataParameters, messageType, context );
			result.setStatus( TestStepResult.TestStepStatus.OK );
			result.addMessage( "The message was published successfully." );
		}
		catch( Exception e )
		{
			result.setStatus( TestStepResult.TestStepStatus.FAILED );
			result.addMessage( e.getMessage() );
		}
		return result;
	}

	@Override
	public WsdlTestStepResult runInternal( WsdlTestStepResult result, SubmitContext context )
	{
		return runPublish( result, context );
	}

	/**
	 * The step keeps no assertions: this and the assertion overrides after it return null, zero or
	 * an empty list, or do nothing.
	 */
	@Override
	public TestAssertion addAssertion( String name )
	{
		return null;
	}

	@Override
	public void addAssertionsListener( AssertionsListener listener )
	{

	}

	@Override
	public int getAssertionCount()
	{
		return 0;
	}

	@Override
	public TestAssertion getAssertionAt( int c )
	{
		return null;
	}

	@Override
	public void removeAssertionsListener( AssertionsListener listener )
	{

	}

	@Override
	public void removeAssertion( TestAssertion assertion )
	{

	}

	@Override
	public List<TestAssertion> getAssertionList()
	{
		return Collections.emptyList();
	}

	@Override
	public TestAssertion getAssertionByName( String name )
	{
		return null;
	}

	@Override
	public TestAssertion cloneAssertion( TestAssertion source, String name )
	{
		return null;
	}

	@Override
	public Map<String, TestAssertion> getAssertions()
	{
		return null;
	}

	@Override
	public TestAssertion moveAssertion( int index, int offset )
	{
		return null;
	}

	@Override
	protected void setConfigEndpointInternal( String endpoint )
	{
		releaseAuthProfileHolder().setEndpoint( endpoint );
	}

	@Override
	public String getConfigEndpoint()
	{
		return releaseAuthProfileHolder().getEndpoint();
	}

	@Override
	protected String getOperationId()
	{
		return releaseAuthProfileHolder().getOperationId();
	}

	@Override
	protected void setOperationIdInternal( String operationId )
	{
		releaseAuthProfileHolder().setOperationId( operationId );
	}

	/**
	 * The adapter wraps the whole multi-configuration config. Property changes from the holder are
	 * forwarded to the step's own notifyPropertyChanged, so the step's listeners receive them.
	 */
	@Override
	protected DefaultAuthProfileHolder<?> createAuthProfileHolder()
	{
		return new DefaultAuthProfileHolder<KafkaPublisherStepConfigAdapter>( this, new KafkaPublisherStepConfigAdapter(
				eventDrivenTestStepConfig ) )
		{
			@Override
			protected void notifyPropertyChanged( String name, Object oldValue, Object newValue )
			{
				KafkaPublisherStep.this.notifyPropertyChanged( name, oldValue, newValue );
			}
		};
	}

	/**
	 * Built from config on the first call only; after that the cached list is returned, including
	 * a list set by setProducesParameters or publishMessage.
	 */
	public List<KafkaMetadataParameter> getProducerParameters()
	{
		if( producerParameters != null )
			return producerParameters;
		producerParameters = KafkaPublishTools.getMetadataParameters( releaseAuthProfileHolder() );
		return producerParameters;
	}

	/**
	 * Only values that were loaded or set are written, and a null cache leaves the stored config
	 * untouched. The body is escaped in the reverse of getMessageContent's unescaping. Parameters
	 * are written into a fresh element that replaces the stored one, so removed entries disappear
	 * and each type is saved by its name.
	 */
	@Override
	public void beforeSave()
	{
		if( messageContent != null )
		{
			if( releaseAuthProfileHolder().getMessage() == null )
			{
				releaseAuthProfileHolder().addNewMessage();
			}
			String xml;
			try
			{
				xml = getProject().isDisableCarriageReturnEscaping() ? messageContent
						: AbstractHttpRequest.escapeCarriageReturnsIn( messageContent );
			}
			catch( Exception e )
			{
				xml = AbstractHttpRequest.escapeCarriageReturnsIn( messageContent );
			}
			CompressedStringSupport.setString( releaseAuthProfileHolder().getMessage(), xml );
		}
		if( producerParameters != null )
		{
			KafkaMessageParametersConfig message = KafkaMessageParametersConfig.Factory.newInstance();
			for( KafkaMetadataParameter parameter : producerParameters )
			{
				KafkaMessageParameterConfig messageParameterConfig = message.addNewParameter();
				messageParameterConfig.setName( parameter.getName() );
				messageParameterConfig.setType( parameter.getType().getName() );
				messageParameterConfig.setValue( parameter.getValue() );
			}
			releaseAuthProfileHolder().setParameters( message );
		}
	}

	@Override
	public String getMessageType()
	{
		// A null or empty stored type reads as JSON's config type; the stored value itself is left
		// unchanged.
		String messageType = releaseAuthProfileHolder().getMessageType();
		if( StringUtils.isNullOrEmpty( messageType ) )
		{
			messageType = MessageType.JSON.getConfigType();
		}
		return messageType;
	}

	public void updateInterface()
	{
		if( interfaceUpdateListener != null )
		{
			interfaceUpdateListener.updateMessage();
		}
	}

	@Override
	public void setMessageType( String messageType )
	{
		releaseAuthProfileHolder().setMessageType( messageType );
	}

	/**
	 * Expansions are collected from the producerContent property and from each parameter's "value"
	 * through a KafkaParameterHolder. Calling getProducerParameters here can load and cache the
	 * list from config.
	 */
	@Override
	public PropertyExpansion[] getPropertyExpansions()
	{
		PropertyExpansionsResult result = new PropertyExpansionsResult( this, this );
		result.addAll( PropertyExpansionUtils.extractPropertyExpansions( this, this, PRODUCER_CONTENT_PROPERTY ) );
		for( KafkaMetadataParameter parameter : getProducerParameters() )
		{
			result.extractAndAddAll(
					new KafkaParameterHolder( parameter.getName(), parameter.getType(), parameter.getValue(), this ),
					VALUE_PROPERTY );
		}
		return result.toArray();
	}

	@Override
	public void release()
	{
		// Dropping the listener stops the released step from calling back into the editor.
		super.release();
		if( interfaceUpdateListener != null )
			interfaceUpdateListener = null;
	}

	/**
	 * Connection settings for publishing, layered over environment data kept by the common base
	 * class.
	 */
	protected class KafkaPublishConnectionSettingsImpl extends KafkaCommonStep.KafkaCommonConnectionSettingsImpl
			implements KafkaPublishConnectionSettings
	{
		/**
		 * Holds the copy made by clearConfig until rollbackResetToDefault or clearBackupConfig
		 * sets it back to null.
		 */
		KafkaPublishStepConfig backupConfig;

		protected KafkaPublishConnectionSettingsImpl()
		{
		}

		public SettingsType getSettingsType()
		{
			return SettingsType.PUBLISH;
		}

		protected void initConfig()
		{
			KafkaPublishStepConfig kafkaPublishStepConfig = releaseAuthProfileHolder();
			if( !kafkaPublishStepConfig.isSetConnectionProperties() )
				kafkaPublishStepConfig.addNewConnectionProperties();
			if( !kafkaPublishStepConfig.isSetSchemaRegistry() )
				kafkaPublishStepConfig.addNewSchemaRegistry();
		}

		/**
		 * The whole publish config is copied before the connection properties and schema registry
		 * are unset, so the reset can be rolled back.
		 */
		protected void clearConfig()
		{
			KafkaPublishStepConfig config = releaseAuthProfileHolder();
			backupConfig = ( KafkaPublishStepConfig ) config.copy();
			if( config.isSetConnectionProperties() )
				config.unsetConnectionProperties();
			if( config.isSetSchemaRegistry() )
				config.unsetSchemaRegistry();
		}

		/**
		 * Requires clearConfig to have set backupConfig, and requires the current config to hold a
		 * schema registry element again, because the URL and auth profile are set on that element
		 * in place.
		 */
		@Override
		public void rollbackResetToDefault()
		{
			KafkaPublishStepConfig config = releaseAuthProfileHolder();
			config.setConnectionProperties( backupConfig.getConnectionProperties() );
			config.getSchemaRegistry().setUrl( backupConfig.getSchemaRegistry().getUrl() );
			config.getSchemaRegistry().setAuthProfile( backupConfig.getSchemaRegistry().getAuthProfile() );
			backupConfig = null;
		}

		@Override
		public void clearBackupConfig()
		{
			super.clearBackupConfig();
			backupConfig = null;
		}

		public @Nullable PropertiesTypeConfig getPublishConnectionProperties()
		{
			// Environment-spec settings for the active environment win over active-environment
			// settings, and those win over the step's own properties; with both environment
			// sources present, the spec's publish properties are returned.
			if( kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv != null )
				return kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv.getPublishProperties();
			else if( kafkaConnectionSettingsConfigFromActiveEnv != null )
				return kafkaConnectionSettingsConfigFromActiveEnv.getPublishProperties();
			else
				return releaseAuthProfileHolder().getConnectionProperties();
		}

		protected SchemaRegistryConfig getSchemaRegistryConfig()
		{
			// Uses the same order of precedence as getPublishConnectionProperties.
			if( kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv != null )
				return kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv.getSchemaRegistry();
			else if( kafkaConnectionSettingsConfigFromActiveEnv != null )
				return kafkaConnectionSettingsConfigFromActiveEnv.getSchemaRegistry();
			else
				return releaseAuthProfileHolder().getSchemaRegistry();
		}

		@Override
		protected KafkaStepEnvironmentSpecConfig getEnvSpecConfig()
		{
			return releaseAuthProfileHolder().getEnvironmentSpec();
		}
	}
}

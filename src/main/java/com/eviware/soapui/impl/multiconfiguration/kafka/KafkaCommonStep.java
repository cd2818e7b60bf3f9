/*
 * Shared base for Kafka test steps: it binds the step to a message-driven operation in the project
 * and keeps a property-change listener on that operation's channel as the selected operation id
 * changes. It also builds the client Properties from the endpoint, the applicable auth entry and
 * configured property lists. The operation is resolved by id first, and by stored operation,
 * channel and service names as a fallback; each successful id lookup rewrites those stored names.
 * A project listener reloads connection settings when the environment is switched and removes the
 * step when the interface holding its channel is removed. The inner settings class keeps
 * per-environment overrides, with a one-step backup for undoing a reset.
 */
package com.eviware.soapui.impl.multiconfiguration.kafka;

import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.config.KafkaConnectionSettingsConfig;
import com.eviware.soapui.config.KafkaStepConfig;
import com.eviware.soapui.config.KafkaStepEnvironmentSpecConfig;
import com.eviware.soapui.config.KafkaStepEnvironmentSpecEntryConfig;
import com.eviware.soapui.config.PropertiesTypeConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.config.SchemaRegistryConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.impl.messagedrivenservice.BaseMessageDrivenOperation;
import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenChannel;
import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenService;
import com.eviware.soapui.impl.multiconfiguration.MCProtocolType;
import com.eviware.soapui.impl.multiconfiguration.MCResourceType;
import com.eviware.soapui.impl.multiconfiguration.MessageType;
import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationStepView;
import com.eviware.soapui.impl.multiconfiguration.ProMultiConfigurationTestStep;
import com.eviware.soapui.impl.multiconfiguration.common.MultiConfigurationAuthTools;
import com.eviware.soapui.impl.multiconfiguration.kafka.authentication.SaslJaasConfig;
import com.eviware.soapui.impl.multiconfiguration.kafka.subscribe.CustomKafkaAvroDeserializer;
import com.eviware.soapui.impl.multiconfiguration.panels.top.TopPanelHandler;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.environment.EnvironmentUtils;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.support.ProjectListenerAdapter;
import com.eviware.soapui.support.StringUtils;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class KafkaCommonStep extends ProMultiConfigurationTestStep {

	// operation id seen last, used to detach listeners from the previous operation's channel
	private String lastOperationId;

	private final ProjectListenerAdapter projectListener  = new  InternalProjectListener();

	static final String GROUP_ID_PROPERTY = "group.id";

	static final String DEFAULT_GROUP_ID = "Default-group-id";

	static final String ENABLE_AUTO_COMMIT_PROPERTY = "enable.auto.commit";

	static final String TRUE_VALUE = "true";

	static final String AUTO_COMMIT_INTERVAL_PROPERTY = "auto.commit.interval.ms";

	static final String DEFAULT_AUTO_COMMIT_INTERVAL = "1000";

	static final String BOOTSTRAP_SERVERS_PROPERTY = "bootstrap.servers";

	static final String KEY_DESERIALIZER_PROPERTY = "key.deserializer";

	static final String STRING_DESERIALIZER_CLASS = "org.apache.kafka.common.serialization.StringDeserializer";

	static final String VALUE_DESERIALIZER_PROPERTY = "value.deserializer";

	static final String STRING_VALUE_DESERIALIZER_CLASS = STRING_DESERIALIZER_CLASS;

	static final String AVRO_DESERIALIZER_CLASS = CustomKafkaAvroDeserializer.class.getName();

	private static final String SECURITY_PROTOCOL_PROPERTY = "security.protocol";

	private static final String SASL_SSL_PROTOCOL = "SASL_SSL";

	private static final String SASL_MECHANISM_PROPERTY = "sasl.mechanism";

	private static final String PLAIN_MECHANISM = "PLAIN";

	KafkaCommonStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
		super(testCase, config, forLoadTest);

		this.getProject().addProjectListener(projectListener);

		// getOperation() can fall back to name matching and call setOperationId itself before this
		// channel listener is attached.
		BaseMessageDrivenOperation operation = getOperation();
		if (operation != null) {
			operation.getChannel().addPropertyChangeListener(this);
		}

		// Seeds the tracking field so that the first setOperationId call compares against the id
		// loaded from config.
		lastOperationId = this.getOperationId();

		// Test-case events let propertyChange see this step's own removal in a "testSteps" event
		// and detach from its channel.
		this.getTestCase().addPropertyChangeListener(this);
	}

	@Override
	public String getProtocolName() {
		return MCProtocolType.KAFKA.getDisplayableName();
	}

	protected abstract KafkaStepConfig getKafkaStepConfig();

	@Override
	public abstract MultiConfigurationStepView getActiveStepType();

	@Override
	public MCResourceType getResourceType() {
		return MCResourceType.CHANNEL;
	}

	@Override
	public String getResourceContent() {
		return getChannelName();
	}

	@Override
	public void setOperationId(String operationId) {

		// The old channel is found through the id still stored, so this must run before
		// super.setOperationId replaces it.
		BaseMessageDrivenOperation operationToRemoveListener = getKafkaOperationById(getOperationId());
		if (operationToRemoveListener != null) {
			operationToRemoveListener.getChannel().removePropertyChangeListener(this);
		}
		super.setOperationId(operationId);
		BaseMessageDrivenOperation operation = getOperation();
		if (operation != null) {
			operation.getChannel().addPropertyChangeListener(this);
		}

		// The channel name is pushed to the top panel only when the id differs from the one last
		// seen.
		if (!StringUtils.sameString(operationId, lastOperationId)) {
			TopPanelHandler topPanel = getTestStepTopPanelHandler();
			if (topPanel != null) {
				topPanel.setChannel(getChannelName());
			}
		}

		// Updated after the comparison so that the next call compares against this id.
		this.lastOperationId = operationId;
	}

	@Override
	public List<String> getPossibleMessageTypes(boolean withAuto) {
		List<String> types = new ArrayList<>();
		types.add(MessageType.JSON.getDisplayValue());
		types.add(MessageType.JSON_VIA_AVRO_CONFLUENT.getDisplayValue());
		return types;
	}

	@Override
	public MessageType getDefaultMessageType() {
		return MessageType.JSON;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);

		String propertyName = evt.getPropertyName();

		// An operation was removed from a channel (new value null); the step removes itself only
		// when the removed operation has its operation id, and any other removal returns early.
		if ("childMessageDrivenChannel".equals(propertyName)) {

			if ((evt.getNewValue() == null)) {

				BaseMessageDrivenOperation operation = (BaseMessageDrivenOperation) evt.getOldValue();
				if (!StringUtils.emptyIfNull(getOperationId()).equals(operation.getId())) {
					return;
				}

				// Detaches first so that the removed step stops receiving this channel's events.
				operation.getChannel().removePropertyChangeListener(this);
				getTestCase().removeTestStep(this);
			}
		} else if ("renameChannel".equals(propertyName)) {

			// Only a non-null new channel name is shown in the top panel.
			if (evt.getNewValue() != null) {
				TopPanelHandler topPanel = getTestStepTopPanelHandler();
				if (topPanel != null) {
					topPanel.setChannel((String) evt.getNewValue());
				}
			}
		} else if ("testSteps".equals(propertyName) && evt.getNewValue() == null && evt.getOldValue() == this) {

			// This branch handles the removal of this very step; it looks up the channel through
			// lastOperationId, the operation it was last attached to.
			BaseMessageDrivenOperation operationToRemoveListener = getKafkaOperationById(lastOperationId);
			if (operationToRemoveListener != null) {
				operationToRemoveListener.getChannel().removePropertyChangeListener(this);
			}
		}
	}

	@Nullable
	@Override
	public Interface<?> getInterface() {
		// Scans every interface's operations for a child whose id equals the step's operation id
		// and returns the interface holding the first match; the breaks stop the scan there, and
		// null means nothing matched.
		ModelItem operation = null;
		WsdlProject wsdlProject = getTestCase().getTestSuite().getProject();
		String operationId = getOperationId();
		for (Interface mcInterface : (List<Interface>) (List) wsdlProject.getInterfaceList()) {
			for (ModelItem operationItem : (List<ModelItem>) mcInterface.getOperationList()) {
				for (ModelItem channelItem : (List<ModelItem>) (List) operationItem.getChildren()) {
					if (channelItem.getId().equals(operationId)) {
						operation = channelItem;
						break;
					}
				}
				if (operation != null) {
					break;
				}
			}
			if (operation != null) {
				return mcInterface;
			}
		}
		return null;
	}

	void applyPropertiesConfig(Properties properties, @Nullable PropertiesTypeConfig propertiesConfig) {
		// A null config leaves properties untouched. Otherwise both name and value are
		// property-expanded, so a later pair with the same expanded name overwrites an earlier one
		// or a key that was already set.
		if (propertiesConfig == null) {
			return;
		}
		for (PropertyConfig propertyConfig : propertiesConfig.getPropertyList()) {
			properties.setProperty(PropertyExpander.expandProperties(propertyConfig.getName()),
					PropertyExpander.expandProperties(propertyConfig.getValue()));
		}
	}

	protected void loadInitialProperties(@Nonnull Properties properties) {
		// bootstrap.servers always comes from the step endpoint; security keys are added only when
		// the auth entry found below is of BASIC type.
		properties.setProperty(BOOTSTRAP_SERVERS_PROPERTY, getEndpoint());

		// The step's own auth profile string is used as the entry id, and the lookup climbs to
		// parents while it is the inherit marker.
		AuthEntries.BaseAuthEntry authProfile = MultiConfigurationAuthTools.getApplicableEntry(this,
				getProject().getAuthRepository(), getAuthProfileHolder().getAuthProfile());

		if (authProfile != null && authProfile.getType().equals(AuthEntryTypeConfig.BASIC)) {
			// BASIC credentials map to SASL_SSL with the PLAIN mechanism, and the JAAS config
			// built from the entry is stored under its own property name.
			properties.setProperty(SECURITY_PROTOCOL_PROPERTY, SASL_SSL_PROTOCOL);
			properties.setProperty(SASL_MECHANISM_PROPERTY, PLAIN_MECHANISM);

			SaslJaasConfig property = new SaslJaasConfig(authProfile);
			properties.put(property.getName(), property.getValue());
		}
	}

	protected Properties createInitialProperties() {
		// A new Properties is made for each call, so values from one run never leak into another.
		Properties properties = new Properties();
		loadInitialProperties(properties);
		return properties;
	}

	public abstract KafkaCommonConnectionSettingsImpl getConnectionSettings();

	@Nullable
	protected KafkaConnectionSettingsConfig getConnectionSettingsFromEnvSpecForActiveEnv(KafkaStepEnvironmentSpecConfig environmentSpecConfig) {
		// Returns null when there is no spec, no active environment, or the active one is the
		// default environment; otherwise it returns the connection settings of the spec entry
		// whose id matches the active environment, if any.
		Environment activeEnvironment = this.getProject().getActiveEnvironment();
		if (environmentSpecConfig == null || activeEnvironment == null || EnvironmentUtils.isDefaultEnvironment(activeEnvironment.getName())) {
			return null;
		}
		KafkaStepEnvironmentSpecEntryConfig entry = findEnvironmentEntry(environmentSpecConfig, activeEnvironment.getId());
		return entry != null ? entry.getConnectionSettings() : null;
	}

	@Nullable
	private KafkaStepEnvironmentSpecEntryConfig findEnvironmentEntry(KafkaStepEnvironmentSpecConfig environmentSpecConfig, String environmentId) {
		List<KafkaStepEnvironmentSpecEntryConfig> environmentSpecEntries = environmentSpecConfig.getEntryList();
		if (environmentSpecEntries == null || environmentSpecEntries.size() == 0) {
			return null;
		}

		// The first entry whose environment id equals the given id wins; a later entry with the
		// same id is never reached.
		for (KafkaStepEnvironmentSpecEntryConfig entry : environmentSpecEntries) {
			if (entry.getEnvironmentId().equals(environmentId)) {
				return entry;
			}
		}

		return null;
	}

	@Override
	public BaseMessageDrivenOperation<?> getOperation() {
		// Id lookup first; if that fails, the stored names are tried, and a match is adopted
		// through setOperationId, which also moves the channel listener to it.
		BaseMessageDrivenOperation operation = getKafkaOperationById(getOperationId());

		if (operation == null) {
			operation = findOperationByNames(getKafkaStepConfig().getOperationName(),
					getKafkaStepConfig().getChannelName(), getKafkaStepConfig().getServiceName());
			if (operation != null) {
				setOperationId(operation.getId());
			}
		}
		return operation;
	}

	protected BaseMessageDrivenOperation<?> getKafkaOperationById(String id) {
		// Interfaces are searched in project order and the first hit is returned; each hit also
		// rewrites the stored names through the findOperation override below.
		for (Interface iface : (List<Interface>) (List) getTestCase().getTestSuite().getProject().getInterfaceList()) {
			BaseMessageDrivenOperation<?> operation = findOperation(iface, id);
			if (operation != null) {
				return operation;
			}
		}

		return null;
	}

	@Override
	protected BaseMessageDrivenOperation<?> findOperation(Interface<?> iface, String operationId) {
		BaseMessageDrivenOperation operation = (BaseMessageDrivenOperation) super.findOperation(iface, operationId);
		// Keeping the names current means the name fallback in getOperation finds the operation
		// that was last resolved by id.
		if (operation != null) {
			getKafkaStepConfig().setOperationName(operation.getName());
			getKafkaStepConfig().setChannelName(operation.getChannel().getName());
			getKafkaStepConfig().setServiceName(operation.getChannel().getInterface().getName());
		}
		return operation;
	}

	private BaseMessageDrivenOperation<?> findOperationByNames(String operationName, String channelName, String serviceName) {
		// All three names must have content. The service must be a MessageDrivenService;
		// channelName is looked up among its operations, and operationName is then looked up in
		// that channel.
		if (StringUtils.hasContent(operationName) && StringUtils.hasContent(channelName)
				&& StringUtils.hasContent(serviceName)) {
			AbstractInterface interfaceByName = getTestCase().getTestSuite().getProject().getInterfaceByName(serviceName);

			if (interfaceByName instanceof MessageDrivenService) {
				MessageDrivenService kafkaService = (MessageDrivenService) interfaceByName;
				MessageDrivenChannel channel = kafkaService.getOperationByName(channelName);
				if (channel != null) {
					return channel.getOperationByName(operationName);
				}
			}
		}
		return null;
	}

	@Override
	public void release() {
		// Removes the test-case and project listeners added in the constructor.
		super.release();
		getTestCase().removePropertyChangeListener(this);
		getProject().removeProjectListener(projectListener);
	}

	public boolean dependsOn(AbstractWsdlModelItem<?> eventSource) {
		// True only when the source is a MessageDrivenService whose operation list contains this
		// step's channel.
		if (eventSource instanceof MessageDrivenService) {
			if (((MessageDrivenService) eventSource).getOperationList().contains(getChannel())) {
				return true;
			}
		}
		return false;
	}

	private class InternalProjectListener extends ProjectListenerAdapter {

		public void environmentSwitched(Environment newEnvironment) {
			// Reloads both override configs of the step's connection settings for the new
			// environment.
			KafkaCommonStep.this.getConnectionSettings().initConfigsFromEnvironment(newEnvironment);
		}

		@Override
		public void interfaceRemoved(Interface iface) {
			// When the removed interface yields this step's channel, the step detaches from the
			// channel and the project, then removes itself from its test case.
			MessageDrivenChannel channel = KafkaCommonStep.this.getChannel(iface);
			if (channel != null) {
				channel.removePropertyChangeListener(KafkaCommonStep.this);
				KafkaCommonStep.this.getProject().removeProjectListener(projectListener);
				KafkaCommonStep.this.getTestCase().removeTestStep(KafkaCommonStep.this);
			}
		}
	}

	/**
	 * Connection settings bound to the enclosing step, with two override sources: the step's own
	 * environment-spec entry for the active environment, and settings taken from the active
	 * environment itself.
	 */
	public abstract class KafkaCommonConnectionSettingsImpl implements KafkaCommonConnectionSettings {

		protected KafkaConnectionSettingsConfig kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv;

		protected KafkaConnectionSettingsConfig kafkaConnectionSettingsConfigFromActiveEnv;

		/**
		 * Copy taken by resetToEnvironmentSettings; it is restored by
		 * rollbackResetToEnvironmentSettings and dropped by clearBackupConfig.
		 */
		private KafkaConnectionSettingsConfig backupConfig;

		public boolean showConfluentSettings() {
			// True only when the step's message type maps to JSON_VIA_AVRO_CONFLUENT.
			if (MessageType.get(KafkaCommonStep.this.getMessageType(), MessageType.AUTO_DETECT_JSON) == MessageType.JSON_VIA_AVRO_CONFLUENT) {
				return true;
			}
			return false;
		}

		@Override
		public String getSchemaRegistryUrl() {
			return getSchemaRegistryConfig().getUrl();
		}

		public void setSchemaRegistryUrl(String value) {
			getSchemaRegistryConfig().setUrl(value);
		}

		@Override
		public String getSchemaRegistryAuthProfile() {
			return getSchemaRegistryConfig().getAuthProfile();
		}

		public void setSchemaRegistryAuthProfile(String value) {
			getSchemaRegistryConfig().setAuthProfile(value);
		}

		protected abstract SchemaRegistryConfig getSchemaRegistryConfig();

		public void initConfigsFromEnvironment(Environment environment) {
			// The spec override is always reread for the project's active environment, not for the
			// argument. Only the active-environment settings depend on whether the argument is the
			// default environment, which clears them.
			kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv =
					KafkaCommonStep.this.getConnectionSettingsFromEnvSpecForActiveEnv(KafkaCommonStep.this.getKafkaStepConfig().getEnvironmentSpec());

			if (EnvironmentUtils.isDefaultEnvironment(environment.getName())) {
				this.kafkaConnectionSettingsConfigFromActiveEnv = null;
			} else {
				this.kafkaConnectionSettingsConfigFromActiveEnv =
						KafkaTools.getConnectionSettingsConfigFromActiveEnvironment(KafkaCommonStep.this, KafkaCommonStep.this.getProject());
			}
		}

		public void initSettingsConfigFromEnvSpecForActiveEnvIfNeed() {
			// Loads lazily: a cached override is kept, and a null result leaves the next call free
			// to try again.
			if (kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv != null) {
				return;
			}
			kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv =  KafkaCommonStep.this.getConnectionSettingsFromEnvSpecForActiveEnv(KafkaCommonStep.this.getKafkaStepConfig().getEnvironmentSpec());

		}

		public boolean resetToEnvironmentSettings(String environmentId) {
			// Succeeds only when an override is cached and the spec has an entry for
			// environmentId. In that case the override is backed up, the entry's settings are
			// unset and the cache is cleared; otherwise it returns false and changes nothing.
			if (kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv != null) {

				KafkaStepEnvironmentSpecConfig environmentSpecConfig = getEnvSpecConfig();

				KafkaStepEnvironmentSpecEntryConfig entry = findEnvironmentEntry(environmentSpecConfig, environmentId);

				if (entry != null) {
					// copy() gives a separate XML object, so the backup outlives
					// unsetConnectionSettings on the entry.
					backupConfig = (KafkaConnectionSettingsConfig) kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv.copy();
					entry.unsetConnectionSettings();
					kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv = null;
					return true;
				}
			}

			return false;
		}

		public void rollbackResetToEnvironmentSettings(String environmentId) {

			KafkaStepEnvironmentSpecConfig environmentSpecConfig = getEnvSpecConfig();
			// Puts the backup back into the matching entry and caches it again; without a matching
			// entry nothing changes and the backup is kept.
			KafkaStepEnvironmentSpecEntryConfig entry = findEnvironmentEntry(environmentSpecConfig, environmentId);
			if (entry != null) {
				entry.setConnectionSettings(backupConfig);
				kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv = backupConfig;
				backupConfig = null;
			}
		}

		protected abstract KafkaStepEnvironmentSpecConfig getEnvSpecConfig();

		public void resetToDefault() {
			// Clears first so that initConfig runs against a cleared config.
			clearConfig();
			initConfig();
		}

		public abstract void rollbackResetToDefault();

		public void clearBackupConfig() {
			backupConfig = null;
		}

		protected abstract void initConfig();

		protected abstract void clearConfig();

	}
}

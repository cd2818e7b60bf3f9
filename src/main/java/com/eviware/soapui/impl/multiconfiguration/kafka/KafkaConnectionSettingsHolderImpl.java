/*
 * Adapts one KafkaConnectionSettingsConfig to both the publish and the subscribe settings
 * interfaces, reading and writing that config directly. The settings type follows the owning
 * step's active view: SUBSCRIBE for the Kafka subscribe view, PUBLISH for any other. The setters
 * for the three subscribe limits write the config and then fire a property change on the owning
 * step with the old and new values; the other setters fire nothing. The Confluent-settings flag
 * lives only in this object, starts as true, and is not written to the config.
 */
package com.eviware.soapui.impl.multiconfiguration.kafka;

import com.eviware.soapui.config.KafkaConnectionSettingsConfig;
import com.eviware.soapui.config.KafkaSubscribeCloseConditionTypeConfig;
import com.eviware.soapui.config.PropertiesTypeConfig;
import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationStepView;

import javax.annotation.Nonnull;

public class KafkaConnectionSettingsHolderImpl implements KafkaPublishConnectionSettings,
		KafkaSubscribeConnectionSettings {

	private final KafkaConnectionSettingsConfig settingsConfig;
	private final KafkaCommonStep owningStep;
	private boolean showConfluentSettings = true;

	public KafkaConnectionSettingsHolderImpl(KafkaConnectionSettingsConfig settingsConfig, @Nonnull KafkaCommonStep owningStep) {
		this.settingsConfig = settingsConfig;
		this.owningStep = owningStep;
	}

	@Override
	public KafkaCommonConnectionSettings.SettingsType getSettingsType() {
		return owningStep.getActiveStepType() == MultiConfigurationStepView.KAFKA_SUBSCRIBE
				? KafkaCommonConnectionSettings.SettingsType.SUBSCRIBE
				: KafkaCommonConnectionSettings.SettingsType.PUBLISH;
	}

	@Override
	public String getSchemaRegistryUrl() {
		// Schema-registry accessors read the config's schema-registry child on every call, so they
		// follow whatever that child currently holds.
		return settingsConfig.getSchemaRegistry().getUrl();
	}

	public void setSchemaRegistryUrl(String value) {
		settingsConfig.getSchemaRegistry().setUrl(value);
	}

	@Override
	public String getSchemaRegistryAuthProfile() {
		return settingsConfig.getSchemaRegistry().getAuthProfile();
	}

	public void setSchemaRegistryAuthProfile(String value) {
		settingsConfig.getSchemaRegistry().setAuthProfile(value);
	}

	@Override
	public PropertiesTypeConfig getSubscribeConnectionProperties() {
		return this.settingsConfig.getSubscribeProperties();
	}

	@Override
	public PropertiesTypeConfig getPublishConnectionProperties() {
		return this.settingsConfig.getPublishProperties();
	}

	@Override
	public KafkaSubscribeCloseConditionTypeConfig.Enum getCloseConditionType() {
		return this.settingsConfig.getCloseConditionType();
	}

	public void setCloseConditionType(KafkaSubscribeCloseConditionTypeConfig.Enum closeConditionType) {
		this.settingsConfig.setCloseConditionType(closeConditionType);
	}

	@Override
	public int getMaxIdleTime() {
		return settingsConfig.getMaxIdleTime();
	}

	public void setMaxIdleTime(int value) {
		// The old value is read before the write so that listeners receive a real before/after
		// pair.
		int oldValue = getMaxIdleTime();
		this.settingsConfig.setMaxIdleTime(value);
		owningStep.notifyPropertyChanged(KafkaSubscriberStep.MAX_IDLE_TIME.getName(), oldValue, value);
	}

	@Override
	public int getMaxMessagesReceived() {
		return settingsConfig.getMaxMessagesReceived();
	}

	public void setMaxMessagesReceived(int value) {
		int oldValue = getMaxMessagesReceived();
		this.settingsConfig.setMaxMessagesReceived(value);
		owningStep.notifyPropertyChanged(KafkaSubscriberStep.MAX_MESSAGES_RECEIVED.getName(), oldValue, value);
	}

	@Override
	public int getMaxRunTime() {
		return settingsConfig.getMaxRunTime();
	}

	public void setMaxRunTime(int value) {
		int oldValue = getMaxRunTime();
		this.settingsConfig.setMaxRunTime(value);
		owningStep.notifyPropertyChanged(KafkaSubscriberStep.MAX_RUN_TIME.getName(), oldValue, value);
	}

	public void setShowConfluentSettings(boolean value) {
		this.showConfluentSettings = value;
	}

	public boolean showConfluentSettings() {
		return showConfluentSettings;
	}
}

/*
 * Resolves once, at construction, which connection settings entry an environment endpoint points
 * to. It matches the endpoint's settings id against the ids of the entries in the project's
 * settings container, and every getter then reads from that one entry. When there is no endpoint,
 * no id, no container or no match, a newly made empty settings config is used instead, so the
 * getters never work on a null entry.
 */
package com.eviware.soapui.impl.multiconfiguration;

import com.eviware.soapui.config.EnvironmentEndpointConfig;
import com.eviware.soapui.config.KafkaConnectionSettingsConfig;
import com.eviware.soapui.config.KafkaConnectionSettingsContainerConfig;
import com.eviware.soapui.config.KafkaSubscribeCloseConditionTypeConfig;
import com.eviware.soapui.config.PropertiesTypeConfig;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.StringUtils;

/**
 * The Kafka connection settings an environment's endpoint refers to (by its connection settings
 * id, in the project's settings container), read only. An endpoint with no settings gives the
 * defaults of a new settings entry.
 */
public class EndpointKafkaConnectionSettingsHolder {
    /**
     * Never null after construction: it is either the matching project entry or a standalone new
     * instance.
     */
    private final KafkaConnectionSettingsConfig settingsConfig;

    public EndpointKafkaConnectionSettingsHolder(EnvironmentEndpointConfig endpointConfig, WsdlProject project) {
        KafkaConnectionSettingsConfig found = null;
        KafkaConnectionSettingsContainerConfig container = project.getConfig()
                .getKafkaConnectionSettingsContainer();
        // All three checks guard the lookup. A missing endpoint, an endpoint without an id, or a
        // project with no container falls through to the new-instance default.
        if (endpointConfig != null && endpointConfig.isSetConnectionSettingsId() && container != null) {
            for (KafkaConnectionSettingsConfig settings : container.getConnectionSettingsList()) {
                // The first entry whose id matches wins; later entries with the same id are
                // ignored.
                if (StringUtils.sameString(endpointConfig.getConnectionSettingsId(), settings.getId())) {
                    found = settings;
                    break;
                }
            }
        }
        settingsConfig = found != null ? found : KafkaConnectionSettingsConfig.Factory.newInstance();
    }

    public String getSchemaRegistryUrl() {
        // Null when the entry has no schema-registry element, so an absent child element is never
        // read through.
        return settingsConfig.isSetSchemaRegistry() ? settingsConfig.getSchemaRegistry().getUrl() : null;
    }

    public String getSchemaRegistryAuthProfile() {
        return settingsConfig.isSetSchemaRegistry() ? settingsConfig.getSchemaRegistry().getAuthProfile() : null;
    }

    public PropertiesTypeConfig getPublishConnectionProperties() {
        return settingsConfig.getPublishProperties();
    }

    public PropertiesTypeConfig getSubscribeConnectionProperties() {
        return settingsConfig.getSubscribeProperties();
    }

    public KafkaSubscribeCloseConditionTypeConfig.Enum getCloseConditionType() {
        return settingsConfig.getCloseConditionType();
    }

    public int getMaxIdleTime() {
        return settingsConfig.getMaxIdleTime();
    }

    public int getMaxMessagesReceived() {
        return settingsConfig.getMaxMessagesReceived();
    }

    public int getMaxRunTime() {
        return settingsConfig.getMaxRunTime();
    }
}

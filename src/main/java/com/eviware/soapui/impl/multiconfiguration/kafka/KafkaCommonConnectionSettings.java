package com.eviware.soapui.impl.multiconfiguration.kafka;

/**
 * The connection settings of a Kafka step shared by publish and subscribe: the schema registry
 * used for Avro messages.
 */
public interface KafkaCommonConnectionSettings {
    enum SettingsType {
        BOTH, PUBLISH, SUBSCRIBE
    }

    SettingsType getSettingsType();

    String getSchemaRegistryUrl();

    void setSchemaRegistryUrl(String url);

    String getSchemaRegistryAuthProfile();

    void setSchemaRegistryAuthProfile(String authProfile);

    boolean showConfluentSettings();
}

package com.eviware.soapui.impl.multiconfiguration.kafka;

import com.eviware.soapui.config.PropertiesTypeConfig;

/**
 * Connection settings of a publish step: the extra producer properties.
 */
public interface KafkaPublishConnectionSettings extends KafkaCommonConnectionSettings {
    PropertiesTypeConfig getPublishConnectionProperties();
}

package com.eviware.soapui.impl.multiconfiguration.kafka;

import com.eviware.soapui.config.KafkaSubscribeCloseConditionTypeConfig;
import com.eviware.soapui.config.PropertiesTypeConfig;

/**
 * Connection settings of a subscribe step: the extra consumer properties and when to stop
 * listening (run time and idle time in seconds, message count, any or all of them).
 */
public interface KafkaSubscribeConnectionSettings extends KafkaCommonConnectionSettings {
    KafkaSubscribeCloseConditionTypeConfig.Enum DEFAULT_CLOSE_CONDITION_TYPE = KafkaSubscribeCloseConditionTypeConfig.ANY_CONDITION;

    PropertiesTypeConfig getSubscribeConnectionProperties();

    KafkaSubscribeCloseConditionTypeConfig.Enum getCloseConditionType();

    void setCloseConditionType(KafkaSubscribeCloseConditionTypeConfig.Enum closeConditionType);

    int getMaxIdleTime();

    void setMaxIdleTime(int maxIdleTime);

    int getMaxMessagesReceived();

    void setMaxMessagesReceived(int maxMessagesReceived);

    int getMaxRunTime();

    void setMaxRunTime(int maxRunTime);
}

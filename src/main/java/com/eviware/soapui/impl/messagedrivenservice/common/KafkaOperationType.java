package com.eviware.soapui.impl.messagedrivenservice.common;

/**
 * The two kinds of Kafka operation.
 */
public enum KafkaOperationType {
    PUBLISH, SUBSCRIBE
}

package com.eviware.soapui.impl.multiconfiguration.kafka;

/**
 * The record fields a Kafka-type parameter can set.
 */
public enum SpecificKafkaParameters {
    KEY("key"), PARTITION("partition");

    private final String value;

    SpecificKafkaParameters(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

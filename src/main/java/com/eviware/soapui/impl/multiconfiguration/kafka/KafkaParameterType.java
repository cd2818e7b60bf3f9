package com.eviware.soapui.impl.multiconfiguration.kafka;

/**
 * Where a metadata parameter of a Kafka message goes: a record header, a {name} placeholder of the
 * topic, or a record field (key, partition).
 */
public enum KafkaParameterType {
    HEADER("Header"), PATH("Path"), KAFKA("Kafka");

    private final String name;

    KafkaParameterType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static KafkaParameterType get(String name, KafkaParameterType defaultType) {
        for (KafkaParameterType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return defaultType;
    }

    public static String[] getNames() {
        KafkaParameterType[] types = values();
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = types[i].name;
        }
        return names;
    }
}

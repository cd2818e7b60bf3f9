package com.eviware.soapui.impl.multiconfiguration.panels.kafka.parameters;

import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaParameterType;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaPublisherStep;

/**
 * A metadata parameter of a publish step seen as a bean, so that the expansions in its value can
 * be found.
 */
public class KafkaParameterHolder {
    private final String name;
    private final KafkaParameterType type;
    private final String value;
    private final KafkaPublisherStep step;

    public KafkaParameterHolder(String name, KafkaParameterType type, String value, KafkaPublisherStep step) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.step = step;
    }

    public String getName() {
        return name;
    }

    public KafkaParameterType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public KafkaPublisherStep getStep() {
        return step;
    }
}

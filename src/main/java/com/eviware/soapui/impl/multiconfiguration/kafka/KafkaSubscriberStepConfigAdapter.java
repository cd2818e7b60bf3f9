package com.eviware.soapui.impl.multiconfiguration.kafka;

import com.eviware.soapui.config.KafkaStepConfig;
import com.eviware.soapui.config.MultiConfigurationStepConfig;

/**
 * The auth profile of a subscribe step, kept in its subscribe config.
 */
public class KafkaSubscriberStepConfigAdapter extends KafkaStepConfigAdapter {
    private final MultiConfigurationStepConfig config;

    public KafkaSubscriberStepConfigAdapter(MultiConfigurationStepConfig config) {
        this.config = config;
    }

    @Override
    protected KafkaStepConfig getStepConfig() {
        return config.getKafkaSubscribeStep();
    }
}

package com.eviware.soapui.impl.multiconfiguration.kafka;

import com.eviware.soapui.config.KafkaStepConfig;
import com.eviware.soapui.config.MultiConfigurationStepConfig;

/**
 * The auth profile of a publish step, kept in its publish config.
 */
public class KafkaPublisherStepConfigAdapter extends KafkaStepConfigAdapter {
    private final MultiConfigurationStepConfig config;

    public KafkaPublisherStepConfigAdapter(MultiConfigurationStepConfig config) {
        this.config = config;
    }

    @Override
    protected KafkaStepConfig getStepConfig() {
        return config.getKafkaPublishStep();
    }
}

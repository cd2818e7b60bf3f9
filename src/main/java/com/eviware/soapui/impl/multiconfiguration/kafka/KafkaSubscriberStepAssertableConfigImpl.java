package com.eviware.soapui.impl.multiconfiguration.kafka;

import com.eviware.soapui.config.MultiConfigurationStepConfig;
import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationTestStepAssertableConfigImpl;

/**
 * The assertions of a subscribe step, run on each received message.
 */
public class KafkaSubscriberStepAssertableConfigImpl extends MultiConfigurationTestStepAssertableConfigImpl {
    public KafkaSubscriberStepAssertableConfigImpl(MultiConfigurationStepConfig config) {
        super(config);
    }
}

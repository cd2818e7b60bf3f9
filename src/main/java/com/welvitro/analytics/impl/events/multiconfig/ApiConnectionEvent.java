/*
 * Turns one API Connection send into an ACTION-category event named SendApiConnectionRequest,
 * passing eight values to addParameter in a fixed order: the three strings unchanged, the four
 * flags as text, and the definition type as its constant name.
 */
package com.welvitro.analytics.impl.events.multiconfig;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.api.ActionEvent;

/**
 * An API Connection request was sent: its protocol and operation, where from, and which of its
 * settings differ from the environment's.
 */
public class ApiConnectionEvent extends ActionEvent {
    public ApiConnectionEvent(String protocol, String operation, String source, boolean customEnvironment,
                              boolean authProfileChanged, boolean kafkaConfigurationChanged,
                              boolean restConfigurationChanged, ApiConnectionDefinitionType definitionType) {
        super(AnalyticsManager.Category.ACTION, "SendApiConnectionRequest");
        addParameter("Protocol", protocol);
        addParameter("Operation", operation);
        addParameter("Source", source);
        // String.valueOf turns each flag into "true" or "false", so these four parameters only
        // ever hold one of those two words.
        addParameter("CustomEnvironment", String.valueOf(customEnvironment));
        addParameter("AuthProfileChanged", String.valueOf(authProfileChanged));
        addParameter("KafkaConfigurationChanged", String.valueOf(kafkaConfigurationChanged));
        addParameter("RestConfigurationChanged", String.valueOf(restConfigurationChanged));
        // name() yields "NONE" or "DEFINITION"; a null definitionType throws NullPointerException
        // here, after the other seven addParameter calls have already run.
        addParameter("DefinitionType", definitionType.name());
    }
}

/*
 * Reads and writes a Kafka step's auth profile per environment. The default environment, or a null
 * id, uses the step config's own field. Any other environment uses an entry keyed by environment
 * id inside the step's environment spec. Subclasses only choose which step config to use. Reads
 * never create anything, while writes create the spec and the entry on demand.
 */
package com.eviware.soapui.impl.multiconfiguration.kafka;

import com.eviware.soapui.config.KafkaStepConfig;
import com.eviware.soapui.config.KafkaStepEnvironmentSpecConfig;
import com.eviware.soapui.config.KafkaStepEnvironmentSpecEntryConfig;
import com.eviware.soapui.environmentspec.BaseEnvironmentSpecConfigAdapter;
import com.eviware.soapui.model.environment.EnvironmentUtils;

/**
 * The auth profile of a Kafka step: the step's own for the default environment, its environment-spec
 * entry's for the others.
 */
abstract class KafkaStepConfigAdapter implements BaseEnvironmentSpecConfigAdapter {
    /**
     * Called on each access rather than cached, so the adapter always works on the config the
     * subclass currently returns.
     */
    protected abstract KafkaStepConfig getStepConfig();

    @Override
    public String getAuthProfile(String environmentId) {
        if (isDefault(environmentId)) {
            return getStepConfig().getAuthProfile();
        }
        KafkaStepEnvironmentSpecEntryConfig entry = findEntry(environmentId, false);
        // Null when the environment has no entry yet; there is no fallback to the default
        // environment's profile.
        return entry != null ? entry.getAuthProfile() : null;
    }

    @Override
    public void setAuthProfile(String environmentId, String authProfile) {
        if (isDefault(environmentId)) {
            getStepConfig().setAuthProfile(authProfile);
        } else {
            // With create set, the lookup never returns null, so the setter always acts on a real
            // entry.
            findEntry(environmentId, true).setAuthProfile(authProfile);
        }
    }

    private static boolean isDefault(String environmentId) {
        return environmentId == null || EnvironmentUtils.isDefaultEnvironment(environmentId);
    }

    private KafkaStepEnvironmentSpecEntryConfig findEntry(String environmentId, boolean create) {
        KafkaStepEnvironmentSpecConfig spec = getStepConfig().getEnvironmentSpec();
        if (spec == null) {
            if (!create) {
                return null;
            }
            spec = getStepConfig().addNewEnvironmentSpec();
        }
        for (KafkaStepEnvironmentSpecEntryConfig entry : spec.getEntryList()) {
            // The first entry with a matching id is used. An entry whose id is null never matches,
            // since environmentId is non-null here.
            if (environmentId.equals(entry.getEnvironmentId())) {
                return entry;
            }
        }
        if (!create) {
            return null;
        }
        KafkaStepEnvironmentSpecEntryConfig entry = spec.addNewEntry();
        entry.setEnvironmentId(environmentId);
        return entry;
    }
}

/*
 * Turns a step's schema-registry settings into client properties. initializeSecurityProperties
 * expands and checks the registry URL and stores it. It then adds basic-auth user info when the
 * named profile in the project's auth repository is a basic entry. The collected map is read
 * through getProperties or copied into a Properties object with shareProperties, so initialization
 * has to run first. Initialization reads the project, so it must not be called after release.
 */
package com.eviware.soapui.impl.multiconfiguration.kafka.schema;

import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.impl.AuthRepository.AuthRepository;
import com.eviware.soapui.impl.multiconfiguration.exceptions.MultiConfigurationStepException;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaCommonConnectionSettings;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaTools;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.support.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The schema-registry settings of a Kafka step as client properties: the registry URL and, for a
 * BASIC auth profile, its user info.
 */
public class KafkaConfluentSchemaAuthorization {
    private static final String USER_INFO_SOURCE = "USER_INFO";

    private WsdlProject project;
    /**
     * Filled by initializeSecurityProperties and never cleared. Calling it again with other
     * settings keeps any earlier keys that the new call does not overwrite.
     */
    private final Map<String, String> properties = new HashMap<>();
    private String schemaRegistryUrlString;

    public KafkaConfluentSchemaAuthorization(WsdlProject project) {
        this.project = project;
    }

    public void initializeSecurityProperties(KafkaCommonConnectionSettings settings) throws MultiConfigurationStepException {
        // Expansion runs before the emptiness check, so a URL expression that expands to nothing
        // is rejected too.
        schemaRegistryUrlString = PropertyExpander.expandProperties(settings.getSchemaRegistryUrl());
        if (StringUtils.isNullOrEmpty(schemaRegistryUrlString)) {
            throw new MultiConfigurationStepException("The schema registry URL is not set.");
        }
        properties.put(KafkaTools.SCHEMA_REGISTRY_URL_KEY_NAME, schemaRegistryUrlString);

        String authProfile = settings.getSchemaRegistryAuthProfile();
        AuthRepository repository = project.getAuthRepository();
        // Without a profile name or a repository, only the URL is set. A profile that is missing
        // or is not a basic entry is skipped the same way, with no error.
        if (StringUtils.hasContent(authProfile) && repository != null) {
            AuthEntries.BaseAuthEntry entry = repository.getEntry(authProfile);
            if (entry instanceof AuthEntries.BasicAuthEntry) {
                AuthEntries.BasicAuthEntry basic = (AuthEntries.BasicAuthEntry) entry;
                properties.put(KafkaTools.BASIC_AUTH_CREDENTIALS_SOURCE_KEY_NAME, USER_INFO_SOURCE);
                // Joined as user, colon, password; for example, user "u" and password "p" give
                // "u:p".
                properties.put(KafkaTools.SCHEMA_REGISTRY_BASIC_AUTH_KEY_NAME, basic.getUsername() + ":" + basic.getPassword());
            }
        }
    }

    public String getSchemaRegistryUrlString() {
        return schemaRegistryUrlString;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void shareProperties(Properties target) {
        target.putAll(properties);
    }

    public void release() {
        project = null;
    }
}

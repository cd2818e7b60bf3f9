/*
 * Loads the YAML configuration as a Jackson tree, rewrites parts of each server connector, then
 * binds the edited tree through the inherited Dropwizard YAML factory. Store paths are fixed first
 * and SNI defaults second. Both edits mutate the same tree in place before binding, so the bound
 * configuration sees the adjusted values.
 */
package com.welvitro.virtserver.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.dropwizard.configuration.ConfigurationException;
import io.dropwizard.configuration.ConfigurationSourceProvider;
import io.dropwizard.configuration.YamlConfigurationFactory;

import jakarta.validation.Validator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;

public class VirtServerConfigurationFactory extends YamlConfigurationFactory<VirtServerConfiguration> {

    private static final String DISABLE_SNI_HOST_CHECK = "disableSniHostCheck";
    private static final String APPLICATION_CONNECTORS = "applicationConnectors";
    private static final String ADMIN_CONNECTORS = "adminConnectors";
    private static final String SERVER = "server";
    private static final String KEY_STORE_PATH = "keyStorePath";
    private static final String TRUST_STORE_PATH = "trustStorePath";


    public VirtServerConfigurationFactory(Class<VirtServerConfiguration> klass, @Nullable Validator validator, ObjectMapper objectMapper, String propertyPrefix) {
        super(klass, validator, objectMapper, propertyPrefix);
    }

    @Override
    public VirtServerConfiguration build(ConfigurationSourceProvider provider, String path) throws IOException, ConfigurationException {
        // An empty source makes readTree yield null, which requireNonNull turns into an error
        // naming the path.
        try (InputStream input = provider.open(Objects.requireNonNull(path))) {
            final JsonNode node = mapper.readTree(createParser(input));
            Objects.requireNonNull(node, "Configuration at " + path + " must not be empty");

            updateKeyStorePaths(node);

            // The inherited build(JsonNode, String) does the binding and validation on the edited
            // tree.
            return build(disableSniHostCheckIfUnset(node), path);
        }
    }

    /**
     * Covers both the application and admin connector arrays; a missing server section leaves the
     * tree unchanged.
     */
    private JsonNode disableSniHostCheckIfUnset(JsonNode jsonNode) {
        JsonNode server = jsonNode.get(SERVER);
        if (server != null) {
            JsonNode applicationConnectors = server.get(APPLICATION_CONNECTORS);
            disableSniOnAllConnectors(applicationConnectors);

            JsonNode adminConnectors = server.get(ADMIN_CONNECTORS);
            disableSniOnAllConnectors(adminConnectors);
        }

        return jsonNode;
    }

    private void disableSniOnAllConnectors(JsonNode connectors) {
        if (connectors != null && connectors.isArray()) {
            Iterator<JsonNode> elements = connectors.elements();
            while (elements.hasNext()) {
                JsonNode connector = elements.next();

                // Only an absent key is filled in with true; an explicit value, false included, is
                // kept. Each element is cast to ObjectNode, so connectors are expected to be
                // objects.
                if (!connector.has(DISABLE_SNI_HOST_CHECK)) {
                    ((ObjectNode) connector).put(DISABLE_SNI_HOST_CHECK, true);
                }
            }
        }
    }

    private void updateKeyStorePaths(JsonNode jsonNode) {
        JsonNode server = jsonNode.get(SERVER);
        if (server != null) {
            JsonNode applicationConnectors = server.get(APPLICATION_CONNECTORS);
            updateStorePath(applicationConnectors, KEY_STORE_PATH);

            JsonNode adminConnectors = server.get(ADMIN_CONNECTORS);
            updateStorePath(adminConnectors, KEY_STORE_PATH);

            // The connector arrays are fetched again for the trust-store pass; both passes act on
            // the same nodes.
            applicationConnectors = server.get(APPLICATION_CONNECTORS);
            updateStorePath(applicationConnectors, TRUST_STORE_PATH);

            adminConnectors = server.get(ADMIN_CONNECTORS);
            updateStorePath(adminConnectors, TRUST_STORE_PATH);
        }
    }

    /**
     * A missing or non-array value is ignored.
     */
    void updateStorePath(JsonNode connectors, String storePathKey) {
        if (connectors == null || !connectors.isArray()) {
            return;
        }

        Iterator<JsonNode> elements = connectors.elements();
        while (elements.hasNext()) {
            JsonNode connector = elements.next();
            processConnectorStorePath((ObjectNode) connector, storePathKey);
        }
    }

    private void processConnectorStorePath(ObjectNode connector, String storePathKey) {
        JsonNode storePathNode = connector.get(storePathKey);
        // Missing entries and non-text entries, such as a number, are left alone.
        if (storePathNode == null || !storePathNode.isTextual()) {
            return;
        }

        String originalPath = storePathNode.asText();

        File storeFile = new File(originalPath);
        // A path that exists as given, whether absolute or relative to the working directory, is
        // kept unchanged.
        if (storeFile.exists()) {
            return;  // Path is valid
        }

        String resolvedPath = resolveStorePath(originalPath);
        connector.put(storePathKey, resolvedPath);
    }

    /**
     * Takes the first existing location from VirtServerConfigLocations.findExisting, otherwise the
     * data-dir location even if no file is there, and returns it as an absolute string. For
     * example, a keyStorePath of keystore.jks that is absent from the working directory is
     * replaced with an absolute path.
     */
    private String resolveStorePath(String originalPath) {
        Path resolvedPath = VirtServerConfigLocations.findExisting(originalPath)
                .orElseGet(() -> VirtServerConfigLocations.inDataDir(originalPath));

        return resolvedPath.toAbsolutePath().toString();
    }
}

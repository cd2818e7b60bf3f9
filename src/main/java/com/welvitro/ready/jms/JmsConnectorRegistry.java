package com.welvitro.ready.jms;

import com.welvitro.ready.core.ReadyApiPaths;

import java.io.File;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * The JMS connectors known to the program: one per sub-folder of "jms-connectors" in the program
 * folder, labelled with the sub-folder's name, plus those registered at run time.
 */
public class JmsConnectorRegistry {
    static final String CONNECTORS_DIR = "jms-connectors";

    private static JmsConnectorRegistry instance;

    private final Map<String, JmsConnector> connectors = new ConcurrentHashMap<>();

    private JmsConnectorRegistry(File connectorsDir) {
        File[] dirs = connectorsDir.listFiles(File::isDirectory);
        if (dirs != null) {
            for (File dir : dirs) {
                register(new JmsConnector(dir.getName(), dir));
            }
        }
    }

    public static synchronized JmsConnectorRegistry getInstance() {
        if (instance == null) {
            instance = new JmsConnectorRegistry(ReadyApiPaths.relativeToReadyApiHomeDir(CONNECTORS_DIR).toFile());
        }
        return instance;
    }

    /**
     * Replaces a connector registered earlier under the same label.
     */
    public void register(JmsConnector connector) {
        connectors.put(connector.getLabel(), connector);
    }

    /**
     * Empty for a blank label or one no connector has.
     */
    public Optional<JmsConnector> getConnectorByLabel(String label) {
        if (StringUtils.isBlank(label)) {
            return Optional.empty();
        }
        return Optional.ofNullable(connectors.get(label));
    }
}

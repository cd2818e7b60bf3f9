// Stand-in for the launcher configuration of the "Protection!" licensing toolkit (commercial, not
// served on Maven Central): the floating licence servers the program may use.
package com.jp.protection.pub.launch;

import java.util.ArrayList;
import java.util.List;

public class ProtectionLauncherConfig {

    private final List<LicensingServerConnectionConfig> connectionConfigs = new ArrayList<>();

    public void addLicensingServerConnectionConfig(LicensingServerConnectionConfig config) {
        connectionConfigs.add(config);
    }

    public LicensingServerConnectionConfig[] getLicensingServerConnectionConfigs() {
        return connectionConfigs.toArray(new LicensingServerConnectionConfig[0]);
    }
}

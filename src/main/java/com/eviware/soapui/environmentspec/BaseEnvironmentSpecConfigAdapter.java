package com.eviware.soapui.environmentspec;

/**
 * Reads and writes the auth profile an item keeps in its config, per environment: the item's own
 * value for the default environment, an environment-spec entry for the others.
 */
public interface BaseEnvironmentSpecConfigAdapter {
    String getAuthProfile(String environmentId);

    void setAuthProfile(String environmentId, String authProfile);
}

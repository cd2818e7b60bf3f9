package com.welvitro.analytics.api;

/**
 * Values analytics events carry as parameters.
 */
public final class ParameterType {
    private ParameterType() {
    }

    /**
     * How a new environment was set up.
     */
    public enum EnvironmentSetupOptions {
        EMPTY
    }
}

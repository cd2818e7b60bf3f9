package com.welvitro.analytics.impl.events.multiconfig;

/**
 * Where an API Connection request was sent from.
 */
public enum ApiConnectionSource {
    TEST_STEP("TestStep");

    private final String name;

    ApiConnectionSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

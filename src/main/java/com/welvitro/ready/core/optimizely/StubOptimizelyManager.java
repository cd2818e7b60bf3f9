/*
 * Implements the feature queries with every method returning false, and hands out one shared
 * instance that is created lazily on first request.
 */
package com.welvitro.ready.core.optimizely;

public class StubOptimizelyManager implements Optimizely {

    /**
     * Volatile so that a thread reading it outside the lock sees a fully constructed object in the
     * double-checked locking below.
     */
    private static volatile StubOptimizelyManager instance;

    @Override
    public boolean isAmfEnabled() {
        return false;
    }

    @Override
    public boolean isImportAsyncApiEnabled() {
        return false;
    }

    @Override
    public boolean isMultiConfigurationRestEnabled() {
        return false;
    }

    @Override
    public boolean isThemeEnabled() {
        return false;
    }

    @Override
    public boolean isLegacyPageEndpoints() {
        return false;
    }

    @Override
    public boolean isGrpcSupportEnabled() {
        return false;
    }

    @Override
    public boolean isDataAssertionEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    private StubOptimizelyManager() {
    }

    public static Optimizely getInstance() {
        // The field is checked once without locking, then again inside the lock, so two racing
        // threads still create only one instance.
        if (instance == null) {
            synchronized (StubOptimizelyManager.class) {
                if (instance == null) {
                    instance = new StubOptimizelyManager();
                }
            }
        }
        return instance;
    }
}

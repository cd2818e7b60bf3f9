/*
 * Saves, reads back and deletes the activation values from the last successful activation, using a
 * key-value store behind SlmDataStorageService. The service writes them after an activation
 * succeeds and reads them to acquire the licence again on later runs.
 */
package com.welvitro.readyapi.license.slm;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.license.slm.storage.service.SlmDataStorageService;
import com.welvitro.readyapi.license.models.SlmActivationInfo;

import java.util.Properties;

/**
 * Keeps the data of the last successful activation in the SLM data storage.
 */
@Singleton
public class SlmActivationInfoStorage {
    private static final String SERVER = "server";
    private static final String ACCESS_KEY = "accessKey";
    private static final String CLIENT_ID = "clientId";
    private static final String CLIENT_SECRET = "clientSecret";

    private final SlmDataStorageService slmDataStorageService;

    @Inject
    public SlmActivationInfoStorage(SlmDataStorageService slmDataStorageService) {
        this.slmDataStorageService = slmDataStorageService;
    }

    /**
     * Null when nothing has been activated.
     */
    public SlmActivationInfoToken getSlmActivationInfoToken() {
        Properties data = slmDataStorageService.load();
        // The server key decides whether anything was stored; store always writes it, even as an
        // empty string, so after any store this returns a token.
        if (!data.containsKey(SERVER)) {
            return null;
        }
        // Missing keys other than the server come back as empty strings rather than null.
        return new SlmActivationInfoToken(data.getProperty(SERVER), data.getProperty(ACCESS_KEY, ""),
                data.getProperty(CLIENT_ID, ""), data.getProperty(CLIENT_SECRET, ""));
    }

    void store(SlmActivationInfo slmActivationInfo) {
        // A fresh Properties replaces the whole stored set, so no value from an earlier activation
        // survives.
        Properties data = new Properties();
        data.setProperty(SERVER, nullToEmpty(slmActivationInfo.getServer()));
        data.setProperty(ACCESS_KEY, nullToEmpty(slmActivationInfo.getAccessKey()));
        data.setProperty(CLIENT_ID, nullToEmpty(slmActivationInfo.getClientId()));
        data.setProperty(CLIENT_SECRET, nullToEmpty(slmActivationInfo.getClientSecret()));
        slmDataStorageService.store(data);
    }

    /**
     * After this, getSlmActivationInfoToken returns null until the next store.
     */
    void clear() {
        slmDataStorageService.clear();
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}

package com.welvitro.ready.license.slm.storage.service;

import java.util.Properties;

/**
 * Keeps the SLM activation data between runs.
 */
public interface SlmDataStorageService {
    Properties load();

    void store(Properties data);

    void clear();
}

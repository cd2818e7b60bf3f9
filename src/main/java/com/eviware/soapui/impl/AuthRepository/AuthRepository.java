package com.eviware.soapui.impl.AuthRepository;

import java.util.List;

/**
 * The auth profiles of a project, by name.
 */
public interface AuthRepository {
    AuthEntries.BaseAuthEntry getEntry(String name);

    List<String> getRestSupportedEntryNames();

    List<String> getSoapSupportedEntryNames();

    /**
     * The profiles a Kafka connection can use (user name and password ones).
     */
    List<String> getKafkaSupportedEntryNames();

    void addListener(AuthRepositoryListener listener);

    void removeListener(AuthRepositoryListener listener);
}

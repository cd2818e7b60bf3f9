package com.eviware.soapui.impl.AuthRepository;

/**
 * The auth profiles of a project, by name.
 */
public interface AuthRepository {
    AuthEntries.BaseAuthEntry getEntry(String name);

    java.util.List<String> getRestSupportedEntryNames();
}

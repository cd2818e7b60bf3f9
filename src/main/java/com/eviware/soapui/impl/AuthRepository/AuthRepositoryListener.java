package com.eviware.soapui.impl.AuthRepository;

/**
 * Told when the profiles of an auth repository change.
 */
public interface AuthRepositoryListener {
    void entryAdded(AuthEntries.BaseAuthEntry entry);

    void entryRemoved(String entryName);

    void entryRenamed(String oldName, String newName);
}

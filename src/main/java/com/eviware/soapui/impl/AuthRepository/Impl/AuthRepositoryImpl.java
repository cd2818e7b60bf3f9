/*
 * Stores auth profiles in an insertion-ordered map keyed by name and guarded by the object's
 * monitor, and tells registered listeners about additions and removals. Listeners are called
 * outside the lock and from a copy-on-write list, so a listener can call back into the repository
 * or unregister itself while being notified. The supported-name queries filter a snapshot of the
 * entries for each kind of client.
 */
package com.eviware.soapui.impl.AuthRepository.Impl;

import com.eviware.soapui.config.AuthEntryTypeConfig;
import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.impl.AuthRepository.AuthRepository;
import com.eviware.soapui.impl.AuthRepository.AuthRepositoryListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The auth profiles of a project in the order they were added. SOAP and REST services may use any
 * profile; Kafka connections only Basic (user name and password) ones.
 */
public class AuthRepositoryImpl implements AuthRepository {
    /**
     * The LinkedHashMap keeps the order of first insertion, and replacing an entry of the same
     * name keeps its old position.
     */
    private final Map<String, AuthEntries.BaseAuthEntry> entries = new java.util.LinkedHashMap<>();
    private final List<AuthRepositoryListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public synchronized AuthEntries.BaseAuthEntry getEntry(String name) {
        return entries.get(name);
    }

    /**
     * Adds the profile, or replaces the one of the same name.
     */
    public void addEntry(AuthEntries.BaseAuthEntry entry) {
        // The map changes under the lock, but listeners are told only after it is released;
        // replacing an entry also fires entryAdded.
        synchronized (this) {
            entries.put(entry.getName(), entry);
        }
        listeners.forEach(listener -> listener.entryAdded(entry));
    }

    public void removeEntry(String name) {
        synchronized (this) {
            // Removing a name that is not present notifies nobody.
            if (entries.remove(name) == null) {
                return;
            }
        }
        listeners.forEach(listener -> listener.entryRemoved(name));
    }

    @Override
    public List<String> getRestSupportedEntryNames() {
        return names(entry -> true);
    }

    @Override
    public List<String> getSoapSupportedEntryNames() {
        return names(entry -> true);
    }

    @Override
    public List<String> getKafkaSupportedEntryNames() {
        // Only BASIC entries pass: with A (BASIC) and B (OAuth 2.0), REST and SOAP get [A, B] and
        // Kafka gets [A].
        return names(entry -> entry.getType() == AuthEntryTypeConfig.BASIC);
    }

    private synchronized List<String> names(Predicate<AuthEntries.BaseAuthEntry> supported) {
        // A new list is built under the lock, so callers can keep or change it without touching
        // the map.
        return entries.values().stream().filter(supported).map(AuthEntries.BaseAuthEntry::getName).collect(Collectors.toList());
    }

    @Override
    public void addListener(AuthRepositoryListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(AuthRepositoryListener listener) {
        listeners.remove(listener);
    }
}

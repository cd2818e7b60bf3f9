/*
 * Holds an event's category and name plus an insertion-ordered copy of its parameters. Subclasses
 * pass category and name to the protected constructor and then fill in parameters with
 * addParameter, while getParameters hands out a read-only view.
 */
package com.welvitro.analytics.api;

import com.welvitro.analytics.AnalyticsManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics event: its category, its name and its parameters.
 */
public class ActionEvent {
    private final AnalyticsManager.Category category;
    private final String name;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public ActionEvent(AnalyticsManager.Category category, String name, Map<String, String> parameters) {
        this.category = category;
        this.name = name;
        if (parameters != null) {
            // Copying means later changes to the caller's map do not reach the event; a null map
            // gives no parameters.
            this.parameters.putAll(parameters);
        }
    }

    protected ActionEvent(AnalyticsManager.Category category, String name) {
        this(category, name, null);
    }

    protected void addParameter(String key, String value) {
        parameters.put(key, value);
    }

    public AnalyticsManager.Category getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParameters() {
        // Callers cannot change the returned view, but later addParameter calls show through it.
        return Collections.unmodifiableMap(parameters);
    }
}

package com.eviware.soapui.analytics;

import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.ready.core.analytics.ReadyApiAnalytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static entry for tracking a named action with its parameters given as name/value pairs.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void trackAction(AnalyticsManager.Category category, ReadyApiActions action) {
        ReadyApiAnalytics.getInstance().trackAction(category, action.getActionName(), new LinkedHashMap<>());
    }

    public static void trackAction(ReadyApiActions action, String... nameValuePairs) {
        Map<String, String> parameters = new LinkedHashMap<>();
        // An odd trailing name has no value and is left out.
        for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
            parameters.put(nameValuePairs[i], nameValuePairs[i + 1]);
        }
        ReadyApiAnalytics.getInstance().trackAction(AnalyticsManager.Category.ACTION, action.getActionName(), parameters);
    }
}

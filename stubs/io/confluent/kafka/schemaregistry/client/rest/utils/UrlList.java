// Stand-in for the Confluent schema-registry client's list of registry base URLs (the Confluent
// client is not served on Maven Central). Only what this program calls: the list from a
// comma-separated string.
package io.confluent.kafka.schemaregistry.client.rest.utils;

import java.util.ArrayList;
import java.util.List;

public class UrlList {
    private final List<String> urls = new ArrayList<>();

    public UrlList(String urls) {
        for (String url : urls.split(",")) {
            String trimmed = url.trim();
            if (!trimmed.isEmpty()) {
                this.urls.add(trimmed.endsWith("/") ? trimmed.substring(0, trimmed.length() - 1) : trimmed);
            }
        }
    }

    public List<String> urls() {
        return urls;
    }
}

/*
 * trackEvent takes the user id from AnalyticsUtils and, depending on the category, builds either a
 * profile update for /engage or a tracked event for /track. send serialises the map to JSON with
 * Jackson, base64-encodes it, URL-encodes it as the form field and posts it asynchronously.
 * Failures in encoding or sending are only logged at debug level and never reach the caller. Each
 * instance reuses one HTTP client for all of its requests.
 */
package com.welvitro.analytics.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.analytics.AnalyticsManager;
import com.welvitro.analytics.AnalyticsUtils;
import com.welvitro.analytics.api.ActionEvent;
import com.welvitro.analytics.api.AnalyticsProvider;
import com.welvitro.analytics.api.ProductInfo;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends events to Mixpanel's HTTP API (base64 JSON in a "data" form field), without waiting for
 * the answer. Profile events update the user's profile; every other event is tracked with the
 * product and licence properties.
 */
class MixpanelProvider implements AnalyticsProvider {
    private static final Logger log = LoggerFactory.getLogger(MixpanelProvider.class);
    /**
     * Read once when the class loads, so setting the property later has no effect; "/track" or
     * "/engage" is appended to it.
     */
    private static final String API_URL = System.getProperty("mixpanel.apiUrl", "https://api.mixpanel.com");
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String projectToken;
    private final ProductInfo productInfo;
    private final boolean sendProfileUpdates;
    /**
     * The 10-second connect timeout bounds connection setup; each request also gets its own
     * 10-second timeout in send.
     */
    private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    MixpanelProvider(String projectToken, ProductInfo productInfo, boolean sendProfileUpdates) {
        this.projectToken = projectToken;
        this.productInfo = productInfo;
        this.sendProfileUpdates = sendProfileUpdates;
    }

    @Override
    public void trackEvent(ActionEvent event) {
        // The same id serves both kinds of request; getting it can read or write the id file on
        // each event.
        String distinctId = AnalyticsUtils.getOrCreateUniqueUserId();
        if (event.getCategory() == AnalyticsManager.Category.MIXPANEL_PROFILE) {
            // With profile updates off, profile events are dropped rather than tracked as ordinary
            // events.
            if (!sendProfileUpdates) {
                return;
            }
            Map<String, Object> update = new LinkedHashMap<>();
            update.put("$token", projectToken);
            update.put("$distinct_id", distinctId);
            // The event's parameters become the profile properties to set.
            update.put("$set", event.getParameters());
            send("/engage", update);
            return;
        }
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("token", projectToken);
        properties.put("distinct_id", distinctId);
        // Seconds, not milliseconds: 12345678 ms becomes 12345.
        properties.put("time", System.currentTimeMillis() / 1000);
        properties.put("Category", event.getCategory().name());
        properties.put("Product", productInfo.getName());
        properties.put("Version", productInfo.getVersion());
        properties.put("LicenseID", productInfo.getLicenseId());
        properties.put("LicenseType", productInfo.getLicenseType());
        // Parameters are added last, so one with the same name as a fixed property, such as
        // "Version", replaces that property.
        properties.putAll(event.getParameters());
        Map<String, Object> track = new LinkedHashMap<>();
        track.put("event", event.getName());
        track.put("properties", properties);
        send("/track", track);
    }

    private void send(String path, Map<String, Object> body) {
        String data;
        try {
            // Jackson turns the map into JSON bytes, which are then base64-encoded; a map it
            // cannot serialise means nothing is sent.
            data = Base64.getEncoder().encodeToString(MAPPER.writeValueAsBytes(body));
        } catch (JsonProcessingException e) {
            log.debug("Unable to encode analytics data", e);
            return;
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(API_URL + path))
                .timeout(Duration.ofSeconds(10))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("data=" + URLEncoder.encode(data, StandardCharsets.UTF_8)))
                .build();
        // sendAsync returns at once; the response body is discarded, and the callback only logs.
        httpClient.sendAsync(request, HttpResponse.BodyHandlers.discarding())
                .whenComplete((response, error) -> {
                    if (error != null) {
                        log.debug("Analytics not sent to {}: {}", path, error.getMessage());
                    } else if (response.statusCode() != 200) {
                        log.debug("Analytics service answered {} on {}", response.statusCode(), path);
                    }
                });
    }
}

/*
 * Checks a JIRA Cloud login by sending one authenticated GET for the current user and reporting
 * whether the site answered 200.
 */
package com.eviware.soapui.plugins.zephyr.cloud.rest.client;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

/**
 * Client of a JIRA Cloud site, signing in with the login and its API token (or password) by basic
 * authentication.
 */
public class JiraCloudRestClient {
    static final String MYSELF_PATH = "/rest/api/2/myself";

    private final String url;
    private final String login;
    private final String password;

    public JiraCloudRestClient(String url, String login, String password) {
        this.url = url;
        this.login = login;
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Asks the site for the signed-in user; true when it answers 200.
     */
    public boolean testConnection() throws IOException, InterruptedException {
        // Basic credentials are the Base64 of the UTF-8 text login:password, rebuilt on each test.
        String credentials = Base64.getEncoder().encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8));
        // The trailing slash is removed first so the path joins with exactly one slash; a
        // malformed URL makes URI.create throw IllegalArgumentException, which reaches the caller.
        HttpRequest request = HttpRequest.newBuilder(URI.create(stripTrailingSlash(url) + MYSELF_PATH))
                .timeout(Duration.ofSeconds(30))
                .header("Authorization", "Basic " + credentials)
                .header("Accept", "application/json")
                .GET().build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        // Only 200 counts; any other status, including other 2xx codes or an unfollowed redirect,
        // gives false.
        return response.statusCode() == 200;
    }

    /**
     * Drops at most one trailing slash, so a URL ending in two slashes keeps one.
     */
    static String stripTrailingSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}

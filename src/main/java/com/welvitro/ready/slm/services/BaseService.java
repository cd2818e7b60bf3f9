/*
 * Subclasses build an Apache HttpClient request, add the bearer header, the client date and a body
 * with these helpers, and then call sendRequest. sendRequest opens a new client for each call,
 * with 30-second connect and socket timeouts and the JVM's system properties (such as proxy
 * settings). It reads the whole answer into a string and closes the response and the client before
 * returning the status and body. checkHostAvailable is a separate plain socket probe that sends no
 * request.
 */
package com.welvitro.ready.slm.services;

import com.welvitro.ready.slm.tokens.AuthToken;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.Date;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What every client of the licence server shares: the request headers and body, sending a request
 * and reading the whole answer, and logging the server's errors.
 */
public abstract class BaseService implements Service {

    /**
     * The value is in milliseconds and is used for both connecting and waiting on data.
     */
    private static final int TIMEOUT_MS = 30000;

    protected final Logger log;

    protected BaseService(Class<?> serviceClass) {
        this.log = LoggerFactory.getLogger(serviceClass);
    }

    protected void setRequestAuthorization(HttpRequestBase request, AuthToken authToken) {
        request.setHeader("Authorization", "Bearer " + authToken);
    }

    /**
     * The client's clock, so the server can tell a clock far off from its own.
     */
    protected void setRequestNowDate(HttpRequestBase request) {
        // formatDate writes the RFC 1123 GMT form, for example "Sun, 06 Nov 1994 08:49:37 GMT".
        request.setHeader("Date", DateUtils.formatDate(new Date()));
    }

    protected void setRequestBody(HttpEntityEnclosingRequest request, String body, boolean json) {
        // With json the entity is sent as application/json in UTF-8, and otherwise as text/plain,
        // which HttpClient encodes as ISO-8859-1.
        request.setEntity(new StringEntity(body, json ? ContentType.APPLICATION_JSON : ContentType.TEXT_PLAIN));
    }

    protected ServiceResponse sendRequest(HttpUriRequest request) throws IOException {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MS).setSocketTimeout(TIMEOUT_MS).build();
        // Try-with-resources closes the response first and then the client, so no connection
        // outlives the call.
        try (CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(config).useSystemProperties().build();
             CloseableHttpResponse response = client.execute(request)) {
            // An answer without an entity, such as a 204, gives an empty string, so callers never
            // get a null body.
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
            // Non-2xx statuses are returned, not thrown, and each caller has to check the code
            // itself.
            return new ServiceResponse(response.getStatusLine().getStatusCode(), body);
        }
    }

    protected void logApiError(String responseBody) {
        log.error("The license server reported an error: {}", responseBody);
    }

    /**
     * Fails unless the host of the URL accepts a connection within the timeout.
     */
    protected void checkHostAvailable(String url, int timeoutMs) throws IOException {
        URI uri = URI.create(url);
        // This uses the same default-port rule as SlmUrls.getApiPort: an explicit port, else 443
        // for https, else 80.
        int port = uri.getPort() != -1 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
        try (Socket socket = new Socket()) {
            // The probe only connects and closes the socket at once; nothing is sent.
            socket.connect(new InetSocketAddress(uri.getHost(), port), timeoutMs);
        } catch (IOException e) {
            // The original failure is kept as the cause under a message meant for the user.
            throw new IOException("Unable to connect to the license server " + uri.getHost() + ":" + port
                    + ". Please check your network connection and proxy settings.", e);
        }
    }
}

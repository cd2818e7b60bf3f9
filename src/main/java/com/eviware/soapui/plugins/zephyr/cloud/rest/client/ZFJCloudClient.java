/*
 * Checks a Zephyr for JIRA Cloud account by signing one GET request with a freshly made JWT and
 * reporting whether the service answered 200. createToken derives the token from the request's
 * method and path, so testConnection must hash exactly the path it sends.
 */
package com.eviware.soapui.plugins.zephyr.cloud.rest.client;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.Date;
import java.util.HexFormat;

import javax.crypto.spec.SecretKeySpec;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

/**
 * Client of Zephyr for JIRA Cloud: each request carries the access key and a JWT signed with the
 * secret key, whose query-string hash binds it to the method and path of the request.
 */
public class ZFJCloudClient {
    static final String GENERAL_INFORMATION_PATH = "/public/rest/api/1.0/config/generalinformation";
    /**
     * One hour in milliseconds; a new token is made for each request, so this only bounds how long
     * a token is accepted after it is made.
     */
    private static final long TOKEN_LIFETIME_MS = 3600_000L;

    private final String accessKey;
    private final String secretKey;
    private final String userName;
    private final String baseUrl;

    public ZFJCloudClient(String accessKey, String secretKey, String userName, String baseUrl) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.userName = userName;
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    String createToken(String method, String path) throws NoSuchAlgorithmException {
        // The query-string hash covers method, path and an empty query joined by '&': for GET and
        // path /p the hashed text is GET&/p& and the claim is its SHA-256 in hex.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((method + "&" + path + "&").getBytes(StandardCharsets.UTF_8));
        long now = System.currentTimeMillis();
        // The issuer is the access key and the subject the user name; the HMAC-SHA256 key is the
        // secret key's UTF-8 bytes.
        return Jwts.builder()
                .setSubject(userName)
                .setIssuer(accessKey)
                .claim("qsh", HexFormat.of().formatHex(hash))
                .setIssuedAt(new Date(now))
                .setExpiration(new Date(now + TOKEN_LIFETIME_MS))
                .signWith(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"), SignatureAlgorithm.HS256)
                .compact();
    }

    /**
     * Asks the service for its general information; true when it answers 200.
     */
    public boolean testConnection() throws IOException, InterruptedException, NoSuchAlgorithmException {
        String base = JiraCloudRestClient.stripTrailingSlash(baseUrl);
        // The hashed path must include any path of the base URL: a base URL with path /connect
        // gives /connect followed by the general-information path, while a bare host gives that
        // path alone.
        String path = URI.create(base).getPath() + GENERAL_INFORMATION_PATH;
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + GENERAL_INFORMATION_PATH))
                .timeout(Duration.ofSeconds(30))
                .header("Authorization", "JWT " + createToken("GET", path))
                .header("zapiAccessKey", accessKey)
                .GET().build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        return response.statusCode() == 200;
    }
}

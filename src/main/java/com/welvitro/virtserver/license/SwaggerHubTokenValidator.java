/*
 * Checks a SwaggerHub license token and runs the expiry timeline that follows it. installLicense
 * loads an RSA public key from a classpath properties file, reads a Base64-wrapped JWT from disk,
 * verifies its signature and its issuer, subject and audience claims, reads the allowed virt
 * count, and schedules a grace period to begin at the token's expiration. When that timer fires,
 * the license is marked invalid, the limit drops to 0 and a started message is posted; 24 hours
 * later an ended message is posted for listeners that stop virts. The key text is static and
 * shared, while validity and the limit are per instance.
 */
package com.welvitro.virtserver.license;

import com.google.inject.Singleton;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.LicenseActivationFailedException;
import com.welvitro.ready.license.slm.exceptions.LicenseExpiredException;
import com.welvitro.readyapi.license.events.LicenseGracePeriodEndedMessage;
import com.welvitro.readyapi.license.events.LicenseGracePeriodStartedMessage;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class SwaggerHubTokenValidator {
    private static final Logger log = LoggerFactory.getLogger(SwaggerHubTokenValidator.class);
    /**
     * Key text loaded by loadPublicKey, then reused by every instance; it is turned into a
     * PublicKey again on each parse.
     */
    private static String publicKey;

    private static final String PROPERTIES_FILE = "/license-public-key.properties";

    private static final String SWAGGER_LICENSE_PUBLIC_KEY = "swagger.license.public.key";

    private static final String EXPECTED_ISSUER = "SmartBear";
    private static final String EXPECTED_SUBSCRIBER = "SwaggerHub";
    private static final String EXPECTED_AUDIENCE = "VirtServer";
    private static final String AUDIENCE_CLAIM = "aud";
    private static final String MAX_VIRTS_CLAIM = "maxVirts";
    private static final String RSA_ALGORITHM = "RSA";

    /**
     * Time between token expiry and the grace-period ended message.
     */
    private static final long GRACE_PERIOD_HOURS = 24;

    /**
     * Stays false until an install passes every check, and returns to false when a grace period
     * starts.
     */
    private boolean isLicenseValid = false;
    private int maxRunningVirt;
    private ScheduledExecutorService licenseExpirationScheduler;
    private ScheduledExecutorService gracePeriodScheduler;
    /**
     * Lets terminateGracePeriod post the ended message only while a grace period is active.
     */
    private boolean gracePeriodActive = false;

    /**
     * The key is loaded first so that parsing can verify the signature. Failures come out as
     * exceptions: IllegalArgumentException for a bad path or a non-numeric maxVirts string,
     * InvalidLicenseTokenException for a bad file or claims, and LicenseExpiredException for an
     * expired token.
     */
    public void installLicense(String sHubTokenFile) throws Exception {
        loadPublicKey();

        String jwtToken = loadJwtTokenFromFile(sHubTokenFile);
        // Checks the decoded text; for example, a file holding the Base64 of a few spaces passes
        // the file's own empty check but fails here.
        validateTokenContent(jwtToken, sHubTokenFile);

        try {
            // jjwt checks both the signature and the exp claim here, so an expired token throws
            // ExpiredJwtException.
            Jws<Claims> parsedToken = parseJwtToken(jwtToken);
            Claims claims = parsedToken.getBody();

            validateIssuer(claims.getIssuer());
            validateSubscriber(claims.getSubject());
            validateAudience(claims);

            maxRunningVirt = extractMaxVirts(claims);

            log.info("Successfully installed Virtserver license for SwaggerHub with allowed concurrent Virts: {}", maxRunningVirt);
            log.info("License expires at: {}", claims.getExpiration());

            // Set only after every claim check and the maxVirts read have succeeded.
            isLicenseValid = true;

            // Replaces any expiry timer left by an earlier install.
            scheduleGracePeriodAtExpiration(claims.getExpiration());

        } catch (ExpiredJwtException e) {
            // ExpiredJwtException still carries the parsed claims, so the real expiry time can be
            // reported.
            String errorMsg = String.format("License token expired at: %s", e.getClaims().getExpiration());
            log.error(errorMsg);
            throw new LicenseExpiredException(errorMsg);
        } catch (JwtException e) {
            String errorMsg = String.format("Invalid license token in file '%s': %s", sHubTokenFile, e.getMessage());
            log.error(errorMsg);
            throw new InvalidLicenseTokenException(errorMsg);
        }
    }

    private synchronized void loadPublicKey() throws IOException, LicenseActivationFailedException {
        // Returns early once a key has been cached, so the properties resource is read only on the
        // first call.
        if (publicKey != null) {
            return;
        }

        // The leading slash resolves the resource from the classpath root, not from this class's
        // package.
        try (InputStream input = SwaggerHubTokenValidator.class.getResourceAsStream(PROPERTIES_FILE)) {
            if (input == null) {
                throw new IOException("Unable to find " + PROPERTIES_FILE);
            }

            Properties prop = new Properties();
            prop.load(input);

            publicKey = prop.getProperty(SWAGGER_LICENSE_PUBLIC_KEY);

            if (StringUtils.isBlank(publicKey)) {
                throw new LicenseActivationFailedException("Swagger license public key not found in properties file");
            }

            log.debug("Successfully loaded public key from properties file");
        }
    }

    /**
     * A blank path, a missing path and a directory are each rejected with IllegalArgumentException
     * before any read.
     */
    private void validateTokenFilePath(String tokenFilePath) {
        if (StringUtils.isBlank(tokenFilePath)) {
            throw new IllegalArgumentException("SwaggerHub token file path cannot be null or empty");
        }

        Path path = Paths.get(tokenFilePath);
        if (!Files.exists(path)) {
            throw new IllegalArgumentException("SwaggerHub token file does not exist: " + tokenFilePath);
        }

        if (!Files.isRegularFile(path)) {
            throw new IllegalArgumentException("SwaggerHub token path is not a file: " + tokenFilePath);
        }
    }

    private void validateTokenContent(String token, String filePath) throws LicenseActivationFailedException {
        if (StringUtils.isBlank(token)) {
            throw new LicenseActivationFailedException("License token is empty in file: " + filePath);
        }
    }

    private Jws<Claims> parseJwtToken(String jwtToken) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The key is rebuilt from the cached text on each call; trimming removes whitespace left
        // around the decoded token.
        return Jwts.parserBuilder()
                .setSigningKey(getPublicKeyFromString(publicKey))
                .build()
                .parseClaimsJws(jwtToken.trim());
    }

    private void validateIssuer(String issuer) throws InvalidLicenseTokenException {
        if (!EXPECTED_ISSUER.equals(issuer)) {
            throw new InvalidLicenseTokenException(String.format("Invalid issuer. '%s'", issuer));
        }
    }

    private void validateSubscriber(String subscriber) throws InvalidLicenseTokenException {
        if (StringUtils.isBlank(subscriber)) {
            throw new InvalidLicenseTokenException("Subscriber (sub) claim is missing or empty in token");
        }

        if (!EXPECTED_SUBSCRIBER.equals(subscriber)) {
            throw new InvalidLicenseTokenException(String.format("Invalid subscriber. '%s'", subscriber));
        }
    }

    /**
     * The raw claim is compared with equals, so only the plain string VirtServer passes; a list
     * form such as ["VirtServer"] is rejected.
     */
    private void validateAudience(Claims claims) throws InvalidLicenseTokenException {
        Object audienceObj = claims.get(AUDIENCE_CLAIM);

        if (audienceObj == null) {
            throw new InvalidLicenseTokenException("Audience (aud) claim is missing in token");
        }

        if (!EXPECTED_AUDIENCE.equals(audienceObj)) {
            throw new InvalidLicenseTokenException(
                    String.format("Invalid audience. '%s'", audienceObj));
        }
    }

    /**
     * Walks the nested claims license, then properties, then maxVirts. For example,
     * {"license":{"properties":{"maxVirts":"5"}}} gives 5, and a Double 3.9 gives 3 through
     * intValue. A missing level or a value of another type, such as a Boolean, ends in
     * InvalidLicenseTokenException. A level that is not a map raises ClassCastException, which is
     * rewrapped below. A string such as "abc" raises IllegalArgumentException, which is not caught
     * here.
     */
    private int extractMaxVirts(Claims claims) throws InvalidLicenseTokenException {
        try {
            return Optional.ofNullable(claims.get("license"))
                    .map(licenseObj -> (Map<?, ?>) licenseObj)
                    .flatMap(licenseMap -> Optional.ofNullable(licenseMap.get("properties")))
                    .map(propertiesObj -> (Map<?, ?>) propertiesObj)
                    .flatMap(propertiesMap -> Optional.ofNullable(propertiesMap.get(MAX_VIRTS_CLAIM)))
                    .flatMap(maxVirtsObj -> {
                        // Integer is checked first to avoid a conversion; Long, Double and other
                        // Number values are cut to int.
                        if (maxVirtsObj instanceof Integer i) {
                            return Optional.of(i);
                        } else if (maxVirtsObj instanceof Number n) {
                            return Optional.of(n.intValue());
                        } else if (maxVirtsObj instanceof String s) {
                            return Optional.of(parseMaxVirtsString(s));
                        } else {
                            log.warn("Unexpected type for maxVirts: {}, defaulting to empty",
                                    maxVirtsObj.getClass().getName());
                            return Optional.<Integer>empty();
                        }
                    })
                    .orElseThrow(() -> {
                        log.error("MaxVirts property cannot be parsed from license claims");
                        return new InvalidLicenseTokenException("License properties or MaxVirts claim is missing in token");
                    });
        } catch (ClassCastException e) {
            throw new InvalidLicenseTokenException("Invalid license structure in token: " + e.getMessage());
        }
    }

    private int parseMaxVirtsString(String maxVirtsString) {
        try {
            return Integer.parseInt(maxVirtsString);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(
                    String.format("MaxVirts claim value '%s' cannot be parsed as integer", maxVirtsString), e);
        }
    }

    /**
     * The file holds a Base64 text that is trimmed before decoding; a file with only whitespace is
     * reported as empty.
     */
    private String loadJwtTokenFromFile(String tokenFilePath) throws InvalidLicenseTokenException {
        validateTokenFilePath(tokenFilePath);

        try {
            String encodedToken = Files.readString(Paths.get(tokenFilePath), StandardCharsets.UTF_8).trim();

            if (encodedToken.isEmpty()) {
                throw new InvalidLicenseTokenException("Token file is empty: " + tokenFilePath);
            }

            return decodeBase64Token(encodedToken, tokenFilePath);

        } catch (IOException e) {
            throw new InvalidLicenseTokenException("Failed to read License token from file: " + tokenFilePath);
        }
    }

    private String decodeBase64Token(String encodedToken, String tokenFilePath) throws InvalidLicenseTokenException {
        try {
            // The basic decoder rejects characters outside the standard alphabet, including line
            // breaks, so a token wrapped over several lines fails; trim removes only leading and
            // trailing whitespace.
            byte[] decodedBytes = Base64.getDecoder().decode(encodedToken);
            return new String(decodedBytes, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new InvalidLicenseTokenException("Invalid Base64 token format in file: " + tokenFilePath);
        }
    }

    /**
     * Expects Base64 of an X.509 SubjectPublicKeyInfo encoding of an RSA key. A blank input or
     * invalid Base64 gives IllegalArgumentException, and bad key bytes give
     * InvalidKeySpecException.
     */
    public static PublicKey getPublicKeyFromString(String base64PublicKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException {

        if (StringUtils.isBlank(base64PublicKey)) {
            throw new IllegalArgumentException("Public key cannot be null or empty");
        }

        try {
            byte[] keyBytes = Base64.getDecoder().decode(base64PublicKey);
            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
            return keyFactory.generatePublic(spec);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid Base64 encoded public key", e);
        }
    }

    public boolean isValidLicensePresent() {
        return isLicenseValid;
    }

    public int getMaxRunningVirt() {
        return maxRunningVirt;
    }

    /**
     * The delay is measured against the wall clock. For example, an expiry 3 hours away gives
     * 10,800,000 ms; toHours truncates, so 90 minutes is logged as 1 hour. A non-positive delay
     * starts the grace period at once, on the calling thread, before installLicense returns.
     */
    private void scheduleGracePeriodAtExpiration(Date expirationDate) {
        if (licenseExpirationScheduler != null && !licenseExpirationScheduler.isShutdown()) {
            licenseExpirationScheduler.shutdownNow();
        }

        long currentTimeMillis = System.currentTimeMillis();
        long expirationTimeMillis = expirationDate.getTime();
        long delayMillis = expirationTimeMillis - currentTimeMillis;

        if (delayMillis <= 0) {
            log.warn("Token expiration time is in the past, starting grace period immediately");
            startGracePeriod();
            return;
        }

        // A daemon thread keeps a pending timer from holding the JVM open at exit.
        licenseExpirationScheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "SwaggerHub-License-Expiration-Scheduler");
            thread.setDaemon(true);
            return thread;
        });

        licenseExpirationScheduler.schedule(
                this::startGracePeriod,
                delayMillis,
                TimeUnit.MILLISECONDS
        );

        log.info("Scheduled grace period to start at token expiration: {} (in {} hours)",
                expirationDate, TimeUnit.MILLISECONDS.toHours(delayMillis));
    }

    /**
     * Runs either on the expiration scheduler's thread or on the thread calling installLicense.
     * The validity flag and the limit are changed before the started message is posted, so
     * handlers that read getMaxRunningVirt see 0.
     */
    private void startGracePeriod() {
        log.error("License token has EXPIRED. Starting grace period of {} hours", GRACE_PERIOD_HOURS);

        isLicenseValid = false;
        maxRunningVirt = 0;
        gracePeriodActive = true;

        EventBus.getEventBus().post(new LicenseGracePeriodStartedMessage());

        shutdownLicenseExpirationScheduler();

        // Cancels any earlier grace timer, so only one terminate task is pending at a time.
        if (gracePeriodScheduler != null && !gracePeriodScheduler.isShutdown()) {
            gracePeriodScheduler.shutdownNow();
        }

        gracePeriodScheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "SwaggerHub-Grace-Period-Scheduler");
            thread.setDaemon(true);
            return thread;
        });

        gracePeriodScheduler.schedule(
                this::terminateGracePeriod,
                GRACE_PERIOD_HOURS,
                TimeUnit.HOURS
        );
    }

    /**
     * Returns without posting when no grace period is active.
     */
    private void terminateGracePeriod() {
        if (!gracePeriodActive) {
            return;
        }

        log.error("License grace period has ENDED. All virtual services will be stopped.");

        // A failed post is logged rather than rethrown, so the flag is still cleared and the
        // scheduler still shuts down.
        try {
            EventBus.getEventBus().post(new LicenseGracePeriodEndedMessage());
        } catch (Exception e) {
            log.error("Failed to send LicenseGracePeriodEndedMessage: {}", e.getMessage(), e);
        }

        gracePeriodActive = false;

        // Uses shutdown, not shutdownNow, because this runs on that scheduler's own thread, and
        // the current task is allowed to finish.
        if (gracePeriodScheduler != null && !gracePeriodScheduler.isShutdown()) {
            gracePeriodScheduler.shutdown();
        }
    }

    /**
     * Stops the pending expiry timer: an orderly shutdown, then a forced one if it takes more than
     * 5 seconds. If the wait is interrupted, it forces the shutdown and sets the interrupt flag
     * again.
     */
    public void shutdownLicenseExpirationScheduler() {
        if (licenseExpirationScheduler != null && !licenseExpirationScheduler.isShutdown()) {
            log.info("Shutting down license expiration scheduler...");
            licenseExpirationScheduler.shutdown();

            try {
                if (!licenseExpirationScheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                    licenseExpirationScheduler.shutdownNow();
                }
            } catch (InterruptedException e) {
                licenseExpirationScheduler.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }
}

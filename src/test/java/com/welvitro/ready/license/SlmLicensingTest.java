/*
 * Runs the SLM client services against a local HTTP server started once for the class, which
 * answers every path with an error status and a small JSON body. Login, trial start and licence
 * lock are each checked for the exception and message the client builds from that status, and
 * status lookup for its fallback value. The fingerprint token is written under the temporary
 * user.home and read back. The server's URL goes in through the SLM API system property, which
 * each test either reads or briefly replaces and restores.
 */
package com.welvitro.ready.license;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.sun.net.httpserver.HttpServer;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.slm.SlmProduct;
import com.welvitro.ready.slm.SlmUrls;
import com.welvitro.ready.slm.exceptions.InvalidCredentialsException;
import com.welvitro.ready.slm.exceptions.LicenseActivatedAlreadyException;
import com.welvitro.ready.slm.exceptions.NoLicenseFoundException;
import com.welvitro.ready.slm.services.DefaultLicenseTokenService;
import com.welvitro.ready.slm.services.DefaultLoginService;
import com.welvitro.ready.slm.services.DefaultTrialLicenseService;
import com.welvitro.ready.slm.tokens.AuthToken;
import com.welvitro.ready.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.slm.tokens.FingerprintToken;
import com.welvitro.ready.slm.tokens.FingerprintTokenStorage;
import com.welvitro.ready.slm.tokens.LicenseStatusInformation;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The SLM client against a local stand-in of the licence server that refuses everything: login,
 * trial start and licence lock end in the code's errors; tokens are stored and read back; the
 * machine fingerprint is computed.
 */
class SlmLicensingTest {

    /**
     * Path on the stand-in server to the refusal it answers.
     */
    private static final Map<String, Integer> REFUSALS = Map.of(
            "/auth", 400,
            "/trials/dl-1", 403,
            "/products/1/lock", 404,
            "/products/1/status", 500);

    /**
     * One directory for the class; it becomes user.home, so the SLM client files land inside it.
     */
    @TempDir
    static Path home;
    private static String userHome;
    /**
     * Shared by every test and stopped once after the last one.
     */
    private static HttpServer server;

    @BeforeAll
    static void startRefusingServer() throws IOException {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        // Port 0 lets the system pick a free port; the backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Any path not in REFUSALS gets 404, so a request to an unexpected path still fails.
            int status = REFUSALS.getOrDefault(exchange.getRequestURI().getPath(), 404);
            byte[] body = "{\"error\":\"refused\"}".getBytes(StandardCharsets.UTF_8);
            // The body length is known up front, so the exact length is sent as the content
            // length.
            exchange.sendResponseHeaders(status, body.length);
            // Closing the body stream ends the exchange; without it the client would wait for more
            // data.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Set only after start, when the chosen port is known.
        System.setProperty(SlmUrls.API_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterAll
    static void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
        System.clearProperty(SlmUrls.API_URL_PROPERTY);
        System.setProperty("user.home", userHome);
    }

    private static AuthToken authToken() throws Exception {
        // A JWT carrying the claim temporary=true, signed with a local HMAC key; AuthToken reads
        // the claim back, as the next test shows.
        return new AuthToken(JWT.create().withClaim("temporary", true).sign(Algorithm.HMAC256("local")));
    }

    @Test
    void loginIsRefused() {
        // /auth answers 400, which the client turns into InvalidCredentialsException.
        InvalidCredentialsException e = assertThrows(InvalidCredentialsException.class,
                () -> new DefaultLoginService().login("user@example.org", "secret\"pw"));
        assertEquals("The email or password is incorrect.", e.getMessage());
    }

    @Test
    void loginWithoutServerFailsToConnect() {
        // The working URL is saved so the finally block can put it back for the other tests.
        String url = System.getProperty(SlmUrls.API_URL_PROPERTY);
        // Nothing listens on port 1, so the connection fails and surfaces as an IOException rather
        // than as a refusal.
        System.setProperty(SlmUrls.API_URL_PROPERTY, "http://127.0.0.1:1");
        try {
            assertThrows(IOException.class, () -> new DefaultLoginService().login("user@example.org", "pw"));
        } finally {
            System.setProperty(SlmUrls.API_URL_PROPERTY, url);
        }
    }

    @Test
    void trialStartIsRefused() {
        // /trials/dl-1 answers 403, which the client reports as an installer that was already
        // used.
        LicenseActivatedAlreadyException e = assertThrows(LicenseActivatedAlreadyException.class,
                () -> new DefaultTrialLicenseService().startDownloadIdTrial("dl-1", "tests"));
        assertTrue(e.getMessage().startsWith("You are using the installer that has already been used."), e.getMessage());
    }

    @Test
    void licenseLockIsRefusedAndStatusFallsBackToNoLicenses() throws Exception {
        AuthToken auth = authToken();
        assertTrue(auth.isTemporary());
        FingerprintToken fingerprint = FingerprintToken.createToken("uuid-1");
        // Lock and status each reach a path that answers with an error; acquire throws
        // NoLicenseFoundException.
        NoLicenseFoundException e = assertThrows(NoLicenseFoundException.class,
                () -> new DefaultLicenseTokenService().acquire(SlmProduct.FunctionalTest.getId(), auth, fingerprint));
        assertEquals("You have no license or all the available license seats are in use.", e.getMessage());
        // The refused status request does not throw; it falls back to the NO_LICENSES status.
        LicenseStatusInformation status = new DefaultLicenseTokenService().getLicenseStatusInformation(SlmProduct.FunctionalTest.getId(), auth);
        assertEquals(LicenseStatusInformation.LicenseStatus.NO_LICENSES, status.getStatus());
    }

    @Test
    void fingerprintIsComputedStoredAndReadBack() {
        FingerprintToken token = FingerprintToken.createToken("uuid-2");
        // The uuid travels among the token's query parameters as uuid=uuid-2.
        assertTrue(token.getQueryParameters().contains("uuid=uuid-2"), token.getQueryParameters());
        FingerprintTokenStorage storage = new FingerprintTokenStorage();
        storage.save(token);
        // Saved under .readyapi/slm in the temporary home.
        assertTrue(home.resolve(".readyapi/slm/client-info.dat").toFile().isFile());
        assertEquals("uuid-2", storage.load().getUuid());
        // After remove, isExists reports that the stored token is gone.
        storage.remove();
        assertFalse(storage.isExists());
    }

    @Test
    void slmTrialStartEndsWithoutALicense() {
        // The portal is pointed at port 1 as well, so nothing the trial action opens can reach a
        // portal.
        System.setProperty(SlmUrls.PORTAL_URL_PROPERTY, "http://127.0.0.1:1");
        try {
            StartTrialAction.Parameters parameters = new StartTrialAction.Parameters(List.of(LicensedModule.SoapUING, LicensedModule.LoadUI));
            new StartTrialAction().perform(null, parameters);
            // perform leaves only LoadUI among the selected modules; SoapUING is dropped from the
            // list.
            assertEquals(List.of(LicensedModule.LoadUI), parameters.getSelectedModules());
            assertFalse(LicenseManagerServiceFactory.getInstance().getLicenseManager(LicensedModule.LoadUI).isLicenseValid());
            // No token was obtained, so the token manager singleton holds no valid licence.
            assertFalse(DefaultTokenManager.getInstance().hasAtLeastOneValidLicense());
        } finally {
            System.clearProperty(SlmUrls.PORTAL_URL_PROPERTY);
        }
    }
}

/*
 * Builds a working OIDC issuer inside the test. keytool makes a self-signed TLS key store, an
 * HttpsServer on a free port serves a JWKS document with one RSA signing key, and tokens are built
 * and signed by hand with that key. The JVM trust store properties point at the same key store so
 * that default TLS clients accept the issuer's certificate. The configuration container is then
 * given the issuer, client id and audience. The finally block undoes every change: it clears the
 * OIDC settings, puts each trust property back or removes it, and stops the server.
 */
package com.welvitro.virtserver.resources;

import static com.welvitro.virtserver.resources.VirtServerTestWiring.body;
import static com.welvitro.virtserver.resources.VirtServerTestWiring.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Injector;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.welvitro.virtserver.config.VirtServerConfigurationContainer;
import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.db.model.UserEntry;
import com.welvitro.virtserver.db.users.UserSource;
import com.welvitro.virtserver.db.users.VirtServerUsers;
import com.welvitro.virtserver.resources.published.IAMResource;
import com.welvitro.virtserver.security.authentication.OIDCTokenCache;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The OIDC side of identity as far as a local stand-in allows: the provider the server reports
 * once OIDC is set, and a CLI access token verified against the keys of a local HTTPS issuer
 * (the verifier takes HTTPS issuers only), which signs the token's subject in as an OIDC user.
 */
class IdentityOidcTest {
    /**
     * JWT and JWK fields use base64url without padding, so one encoder serves the header, claims,
     * signature and key numbers.
     */
    private static final Base64.Encoder URL = Base64.getUrlEncoder().withoutPadding();

    @TempDir
    Path dir;

    /**
     * Turns a key number into the unsigned big-endian bytes a JWK expects. toByteArray is two's
     * complement and adds a leading zero byte when the top bit is set. For example, a 2048-bit
     * modulus comes out as 257 bytes starting with 0, which are cut to 256 before encoding.
     */
    private static String unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return URL.encodeToString(bytes[0] == 0 ? java.util.Arrays.copyOfRange(bytes, 1, bytes.length) : bytes);
    }

    /**
     * Builds a compact RS256 JWT: header and claims are base64url JSON, and the signature covers
     * the ASCII text header.claims. The kid k1 matches the only key in the served JWKS, the
     * audience matches the one set on the container, and exp lies 600 seconds after iat.
     */
    private static String token(PrivateKey key, String issuer, String subject) throws Exception {
        String header = URL.encodeToString("{\"alg\":\"RS256\",\"kid\":\"k1\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        // JWT times are epoch seconds, hence the division of milliseconds by 1000.
        long now = System.currentTimeMillis() / 1000;
        String claims = URL.encodeToString(("{\"iss\":\"" + issuer + "\",\"aud\":\"api://vs\",\"sub\":\"" + subject + "\",\"iat\":" + now
                + ",\"exp\":" + (now + 600) + ",\"app_type\":\"cli\",\"scp\":[\"vs_cli_regular\"]}").getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update((header + "." + claims).getBytes(StandardCharsets.US_ASCII));
        return header + "." + claims + "." + URL.encodeToString(signature.sign());
    }

    @Test
    void oidcProviderAndCliTokenFromLocalIssuer() throws Exception {
        Path store = dir.resolve("tls.p12");
        // Uses keytool from the running JDK to make a 2048-bit RSA key with a self-signed
        // localhost certificate. The SAN entry lets hostname checks against localhost pass, and
        // inheritIO sends the tool's output to the test log.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "tls",
                "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "changeit").inheritIO().start();
        // The && order matters: exitValue is read only after waitFor returned true, because on a
        // running process it throws.
        assertTrue(keytool.waitFor(60, TimeUnit.SECONDS) && keytool.exitValue() == 0);
        KeyStore tls = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store.toFile())) {
            tls.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(tls, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and null randomness leave the JSSE defaults in place; the server
        // side only needs its own key from the store.
        ssl.init(keys.getKeyManagers(), null, null);

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair signing = generator.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) signing.getPublic();
        // Publishes the public half of the signing key under kid k1, with n and e in unsigned
        // base64url form.
        byte[] jwks = ("{\"keys\":[{\"kty\":\"RSA\",\"alg\":\"RS256\",\"use\":\"sig\",\"kid\":\"k1\",\"n\":\"" + unsigned(publicKey.getModulus())
                + "\",\"e\":\"" + unsigned(publicKey.getPublicExponent()) + "\"}]}").getBytes(StandardCharsets.UTF_8);
        // Binding to port 0 picks a free port, which the issuer URL below reads back from the
        // server address.
        HttpsServer issuerServer = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        issuerServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        issuerServer.createContext("/oauth2/default/v1/keys", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, jwks.length);
            exchange.getResponseBody().write(jwks);
            exchange.close();
        });
        issuerServer.start();

        // The current values, null when unset, are saved before the try so the finally block can
        // restore or clear each one.
        String[] trust = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStoreType", "javax.net.ssl.trustStorePassword"};
        String[] saved = new String[trust.length];
        for (int i = 0; i < trust.length; i++) {
            saved[i] = System.getProperty(trust[i]);
        }
        Injector injector = VirtServerTestWiring.injector();
        VirtServerConfigurationContainer container = injector.getInstance(VirtServerConfigurationContainer.class);
        try {
            String[] values = {store.toString(), "PKCS12", "changeit"};
            for (int i = 0; i < trust.length; i++) {
                System.setProperty(trust[i], values[i]);
            }
            // The host is localhost so the certificate name matches, and the JWKS context
            // registered above is this issuer path plus /v1/keys.
            String issuer = "https://localhost:" + issuerServer.getAddress().getPort() + "/oauth2/default";
            container.setOidcProviderUrl(issuer);
            container.setOidcClientId("vs-client");
            container.setOidcAuthorizationServerAudience("api://vs");
            String iam = body(injector.getInstance(IAMResource.class).iamGet(null, request(null)));
            // The message argument prints the whole IAM body when the check fails.
            assertTrue(iam.contains("oidc") && iam.contains("vs-client") && iam.contains(issuer), iam);

            OIDCTokenCache cache = injector.getInstance(OIDCTokenCache.class);
            String token = token(signing.getPrivate(), issuer, "robot");
            // A verified token signs its subject in: the user appears with the OIDC source and the
            // OIDC user role.
            assertTrue(cache.verifyToken(token));
            assertEquals("robot", cache.getUserInfo(token).getLogin());
            UserEntry robot = VirtServerUsers.getInstance().findUserByLogin("robot");
            assertEquals(UserSource.OIDC.getId(), robot.getSource());
            assertTrue(robot.getRoles().contains(Role.OIDC_USER));

            // signed by a key the issuer does not publish
            assertFalse(cache.verifyToken(token(generator.generateKeyPair().getPrivate(), issuer, "intruder")));
            // The rejected token must leave no user behind.
            assertEquals(null, VirtServerUsers.getInstance().findUserByLogin("intruder"));
        } finally {
            // The cleanup runs even after a failed assertion, so the shared container and system
            // properties carry no OIDC settings into other tests.
            container.setOidcProviderUrl(null);
            container.setOidcClientId(null);
            container.setOidcAuthorizationServerAudience(null);
            for (int i = 0; i < trust.length; i++) {
                if (saved[i] == null) {
                    System.clearProperty(trust[i]);
                } else {
                    System.setProperty(trust[i], saved[i]);
                }
            }
            issuerServer.stop(0);
        }
    }
}

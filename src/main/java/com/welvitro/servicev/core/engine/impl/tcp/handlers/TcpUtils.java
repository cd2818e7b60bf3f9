/*
 * Builds the TLS SSLContext used by both the client-facing acceptor and the outbound connectors,
 * and adds small buffer and naming helpers. getSSLContext reads the mock key store from the
 * application settings. It keeps the default trust managers from ReadyApiTrustManagerFactory
 * unless a mock trust store path is set, in which case a TrustManagerFactory built from that store
 * replaces them. Failures are logged, not thrown, and the caller gets null.
 */
package com.welvitro.servicev.core.engine.impl.tcp.handlers;

import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.settings.SSLSettings;
import com.eviware.soapui.support.ModelItemNamer;
import com.eviware.soapui.support.components.ReadyApiTrustManagerFactory;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.Logging;
import com.welvitro.servicev.core.model.SvpException;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockOperation;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.mina.core.buffer.IoBuffer;

public class TcpUtils {

    /**
     * Returns null when TLS is not available or any loading step fails. Callers pass the result
     * straight to SslFilter.
     */
    static SSLContext getSSLContext() {
        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            Logging.getErrorLog().error("TLS protocol is not defined in the system");
            return null;
        }

        Settings settings = ApplicationEnvironment.getSettings();
        try {
            // If the key store setting is absent, the null path makes new File throw
            // NullPointerException. The catch below logs it and null is returned.
            KeyStore keyStore = loadKeyStore(settings.getString(SSLSettings.MOCK_KEYSTORE, null),
                    settings.getString(SSLSettings.MOCK_KEYSTORE_PASSWORD, null));
            TrustManager[] trustManagers = ReadyApiTrustManagerFactory.getTrustManagers();
            String trustStorePath = settings.getString(SSLSettings.MOCK_TRUSTSTORE, null);
            // A missing or blank trust store path keeps the default trust managers.
            if (StringUtils.isNotBlank(trustStorePath)) {
                String trustStorePassword = settings.getString(SSLSettings.MOCK_TRUSTSTORE_PASSWORD, null);
                KeyStore keyStoreForTrustManager = loadKeyStore(trustStorePath, trustStorePassword);
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStoreForTrustManager);
                trustManagers = trustManagerFactory.getTrustManagers();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            String keyManagerPass = settings.getString(SSLSettings.MOCK_PASSWORD, null);
            // An unset key password is passed as null rather than as an empty char array.
            kmf.init(keyStore, keyManagerPass == null ? null : keyManagerPass.toCharArray());
            KeyManager[] keyManagers = kmf.getKeyManagers();
            // A null SecureRandom makes the context use the platform's default source.
            sslContext.init(keyManagers, trustManagers, null);
            return sslContext;
        } catch (Exception e) {
            Logging.logError(e);
            return null;
        }
    }

    private static KeyStore loadKeyStore(String keyStorePath, String password)
            throws CertificateException, NoSuchAlgorithmException, IOException, SvpException, KeyStoreException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        File keyStoreFile = new File(keyStorePath);
        // A missing file fails early with a message that names the path.
        if (!keyStoreFile.exists()) {
            throw new SvpException("Keystore " + keyStorePath + " doesn't exist");
        }
        ByteArrayInputStream bis;
        // The whole file is read into memory and the stream is closed before parsing, so the file
        // handle is released even if load fails.
        try (FileInputStream fis = new FileInputStream(keyStoreFile)) {
            bis = new ByteArrayInputStream(IOUtils.toByteArray(fis));
        }
        // With a null password the store is loaded without an integrity check.
        keyStore.load(bis, password == null ? null : password.toCharArray());

        return keyStore;
    }

    private static TrustManager[] getEmptyTrustingManager() {
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            public void checkClientTrusted(X509Certificate[] certs, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] certs, String authType) {
            }
        }
        };
        return trustAllCerts;
    }

    public static byte[] getArrayFromBuffer(IoBuffer buffer) {
        // Consumes the buffer from position to limit. For example, position 2 and limit 10 give 8
        // bytes, and the buffer is left with none remaining.
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        return data;
    }

    public static String createNameForResponse(TcpMockOperation tcpMockOperation) {
        // The operation's existing responses are passed alongside the base word "Response", so the
        // name is chosen with them in view.
        return ModelItemNamer.createName("Response", tcpMockOperation.getMockResponses());
    }

    public static String createNameForOperation(TcpVirtMockService tcpVirtMockService) {
        return ModelItemNamer.createName("Request", tcpVirtMockService.getMockOperationList());
    }
}

package com.welvitro.ready.slm.storage;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.Verification;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.slm.exceptions.CorruptedTokenVerifierException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Verification of licence tokens against the licence server's public key, read from the key data
 * file (PEM; the setting "slm.keyDataFile", else "slm/key-data.pem" in the data directory).
 */
public final class TokenVerifier {

    public static final String KEY_DATA_FILE_PROPERTY = "slm.keyDataFile";

    private TokenVerifier() {
    }

    static Path keyDataFile() {
        String configured = System.getProperty(KEY_DATA_FILE_PROPERTY);
        return configured != null ? Path.of(configured) : ReadyApiPaths.relativeToReadyApiDataDir("slm", "key-data.pem");
    }

    public static Verification getVerification() throws CorruptedTokenVerifierException {
        Path file = keyDataFile();
        try {
            String pem = Files.readString(file, StandardCharsets.US_ASCII)
                    .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pem)));
            return JWT.require(Algorithm.RSA256(key, null));
        } catch (IOException e) {
            throw new CorruptedTokenVerifierException("The key data file " + file + " cannot be read.", e);
        } catch (GeneralSecurityException | IllegalArgumentException | ClassCastException e) {
            throw new CorruptedTokenVerifierException("The key data file " + file + " holds no valid key.", e);
        }
    }
}

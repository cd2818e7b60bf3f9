/*
 * Encrypts and decrypts project passwords with AESCipher. Values that AESCipher cannot decrypt
 * fall back to a legacy AES key read from the classpath resource /encryption.properties. A
 * password recovered with the legacy key is re-encrypted and written back through DeploymentDAO,
 * so each stored value moves to the current scheme on its first successful read.
 */
package com.welvitro.virtserver.db;

import com.eviware.soapui.settings.AESCipher;
import com.welvitro.virtserver.db.dao.DeploymentDAO;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

public class EncryptionUtils {
    public static final String AES = "AES";
    private static final String PROPERTIES_FILE = "/encryption.properties";
    private static final String LEGACY_KEY = "legacy.encryption.key";
    private static final String KEY;

    static {
        try (InputStream input = EncryptionUtils.class.getResourceAsStream(PROPERTIES_FILE)) {
            Properties prop = new Properties();
            if (input == null) {
                throw new IOException("Unable to find " + PROPERTIES_FILE);
            }
            prop.load(input);
            KEY = prop.getProperty(LEGACY_KEY);
            if (StringUtils.isBlank(KEY)) {
                throw new IllegalArgumentException("Encryption key not found in properties file");
            }
        } catch (IOException ex) {
            throw new ExceptionInInitializerError("Failed to load encryption key: " + ex.getMessage());
        }
    }

    /**
     * Null, empty or whitespace-only input is returned unchanged, never encrypted.
     */
    public static String encrypt(String projectPassword) throws Exception {
        if(StringUtils.isBlank(projectPassword)) {
            return projectPassword;
        }
        return AESCipher.encrypt(projectPassword);
    }

    /**
     * Any exception from AESCipher triggers the legacy attempt. If that attempt also fails, its
     * exception propagates to the caller. The id must parse as a long, or the fallback throws
     * NumberFormatException.
     */
    public static String decrypt(String id, String encodedPassword, DeploymentDAO deploymentDAO) throws Exception {
        if(StringUtils.isBlank(encodedPassword)) {
            return encodedPassword;
        }
        try {
            return AESCipher.decrypt(encodedPassword);
        } catch (Exception e) {
            return decryptWithOldKey(id, encodedPassword, deploymentDAO);
        }
    }

    private static String decryptWithOldKey(String id, String encodedPassword, DeploymentDAO deploymentDAO) throws Exception {
        // The key bytes use the platform default charset. The plain "AES" transformation resolves
        // to the provider's default mode and padding.
        Key aesKey = new SecretKeySpec(KEY.getBytes(), AES);
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.DECRYPT_MODE, aesKey);
        // The stored string is read as ISO-8859-1 so each character maps back to exactly one
        // ciphertext byte. The decrypted bytes are decoded with the platform default charset.
        String decryptedPassword = new String(cipher.doFinal(encodedPassword.getBytes(StandardCharsets.ISO_8859_1)));
        // The database row is rewritten with the current encryption before returning, so the
        // legacy path is taken at most once per stored password when the update succeeds.
        deploymentDAO.updateProjectPassword(Long.parseLong(id), EncryptionUtils.encrypt(decryptedPassword));
        return decryptedPassword;
    }

}

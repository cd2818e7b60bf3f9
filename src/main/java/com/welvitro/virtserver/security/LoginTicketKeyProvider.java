/*
 * Supplies an HMAC signing key through a lazily created process-wide singleton. getKey returns the
 * in-memory key if there is one. Otherwise it loads the key from a keys directory under the user's
 * home, or it generates 32 random bytes, writes them there and uses them. The file keeps the key
 * the same across restarts. getInstance and getKey are both synchronized, so concurrent first
 * callers get one instance and one key.
 */
package com.welvitro.virtserver.security;

import com.eviware.soapui.support.MessageSupport;

import io.jsonwebtoken.security.Keys;

import java.io.File;
import java.io.IOException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginTicketKeyProvider {
	private static final Logger logger = LoggerFactory.getLogger(LoginTicketKeyProvider.class);
	private static final MessageSupport messages = MessageSupport.getMessages(LoginTicketKeyProvider.class);

	private static LoginTicketKeyProvider instance;


	private static final String JAVA_USER_HOME_DIRECTORY_CONSTANT = "user.home";
	private static final String READY_API_DIRECTORY_NAME = ".readyapi";
	private static final String VIRT_SERVER_DIRECTORY_NAME = "virt-server";
	private static final String KEYS_DIRECTORY_NAME = "keys";
	private static final String TOKEN_KEY_FILE_NAME = "token-key";


	private Key key = null;

	private LoginTicketKeyProvider() {
	}

	public static synchronized LoginTicketKeyProvider getInstance(){
		if (instance == null){
			instance = new LoginTicketKeyProvider();
		}
		return instance;
	}

	/**
	 * Joins the home directory with three fixed names. For example, user.home "/home/u" on Unix
	 * gives "/home/u/.readyapi/virt-server/keys".
	 */
	private String getKeysDirectoryPath() {
		String homeDirectory = System.getProperty(JAVA_USER_HOME_DIRECTORY_CONSTANT);

		String keysPath = homeDirectory + File.separator
				          + READY_API_DIRECTORY_NAME + File.separator
				          + VIRT_SERVER_DIRECTORY_NAME + File.separator
				          + KEYS_DIRECTORY_NAME;
		return  keysPath;
	}

	/**
	 * Returns null for a missing directory, a missing file, a short file or a read error. getKey
	 * treats all of these the same way and generates a new key.
	 */
	private Key readFromDisk(){
		String keysPath = getKeysDirectoryPath();
		File keysDirectory = new File(keysPath);
		if (!keysDirectory.exists()){
			return null;
		}

		String keyFilePath = keysPath + File.separator + TOKEN_KEY_FILE_NAME;
		File tokenKeyFile = new File(keyFilePath);
		if (!tokenKeyFile.exists()){
			return null;
		}
		try {
			byte[] keyBytes = FileUtils.readFileToByteArray(tokenKeyFile);
			// Files shorter than 32 bytes count as missing, so getKey generates a fresh key and
			// overwrites the file. 32 bytes is the 256-bit minimum that hmacShaKeyFor accepts.
			return keyBytes.length < 32 ? null : Keys.hmacShaKeyFor(keyBytes);
		}
		catch (IOException e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	private void saveKey(Key key) throws IOException {
		String fileDirectoryPath = getKeysDirectoryPath();

		File fileDirectoryFile = new File(fileDirectoryPath);
		if (!fileDirectoryFile.exists()){
			fileDirectoryFile.mkdirs();
		}

		String keyFilePath = fileDirectoryPath + File.separator + TOKEN_KEY_FILE_NAME;

		// getEncoded gives the raw key bytes, which readFromDisk turns back into the same key on
		// the next start.
		byte[] keyBytes = key.getEncoded();
		FileUtils.writeByteArrayToFile(new File(keyFilePath), keyBytes);
	}

	private Key generateKey() {
		Random random = new SecureRandom();
		// 32 random bytes make a 256-bit key, the smallest size hmacShaKeyFor accepts, and
		// hmacShaKeyFor pairs it with HMAC-SHA256.
		byte[] keyMaterial = new byte[32];
		random.nextBytes(keyMaterial);
		try {
			return Keys.hmacShaKeyFor(keyMaterial);
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * A cached key is returned without touching disk. The key is assigned before saveKey runs, so
	 * if saveKey throws an IOException the key still stays cached in memory. A null from
	 * generateKey ends in an exception carrying a localized message.
	 */
	public synchronized Key getKey() throws Exception {
		if (key != null){
			return key;
		}

		key = readFromDisk();
		if (key != null){
			return key;
		}

		key = generateKey();
		if (key != null){
			saveKey(key);
			return key;
		}

		String errorText = messages.get("LoginTicketKeyProvider.tokenkey.creation.error");
		throw new Exception(errorText);
	}
}

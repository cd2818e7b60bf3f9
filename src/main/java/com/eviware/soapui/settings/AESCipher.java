package com.eviware.soapui.settings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts stored secrets (for example project passwords) with AES in GCM mode. The key is the
 * Base64 value of "encryption.key" in the resource /encryption.properties (16, 24 or 32 bytes).
 * Each value gets a random 12-byte IV; the result is Base64 of the IV followed by the cipher text.
 */
public class AESCipher
{
	private static final String PROPERTIES_FILE = "/encryption.properties";
	private static final String KEY_PROPERTY = "encryption.key";
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final SecureRandom RANDOM = new SecureRandom();

	private static SecretKey key;

	private AESCipher()
	{
	}

	public static String encrypt( String plainText ) throws GeneralSecurityException, IOException
	{
		byte[] iv = new byte[IV_LENGTH];
		RANDOM.nextBytes( iv );
		Cipher cipher = Cipher.getInstance( TRANSFORMATION );
		cipher.init( Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec( TAG_BITS, iv ) );
		byte[] encrypted = cipher.doFinal( plainText.getBytes( StandardCharsets.UTF_8 ) );
		return Base64.getEncoder().encodeToString( ByteBuffer.allocate( iv.length + encrypted.length ).put( iv ).put( encrypted ).array() );
	}

	/**
	 * Fails (GeneralSecurityException) for a value that was not made by {@link #encrypt(String)}
	 * with the same key.
	 */
	public static String decrypt( String encoded ) throws GeneralSecurityException, IOException
	{
		byte[] data;
		try
		{
			data = Base64.getDecoder().decode( encoded );
		}
		catch( IllegalArgumentException e )
		{
			throw new GeneralSecurityException( "Not an encrypted value", e );
		}
		if( data.length <= IV_LENGTH )
			throw new GeneralSecurityException( "Not an encrypted value" );
		Cipher cipher = Cipher.getInstance( TRANSFORMATION );
		cipher.init( Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec( TAG_BITS, data, 0, IV_LENGTH ) );
		return new String( cipher.doFinal( data, IV_LENGTH, data.length - IV_LENGTH ), StandardCharsets.UTF_8 );
	}

	private static synchronized SecretKey getKey() throws IOException
	{
		if( key == null )
		{
			Properties properties = new Properties();
			try( InputStream in = AESCipher.class.getResourceAsStream( PROPERTIES_FILE ) )
			{
				if( in == null )
					throw new IOException( "Unable to find " + PROPERTIES_FILE );
				properties.load( in );
			}
			String value = properties.getProperty( KEY_PROPERTY );
			if( value == null || value.isBlank() )
				throw new IOException( KEY_PROPERTY + " not found in " + PROPERTIES_FILE );
			key = new SecretKeySpec( Base64.getDecoder().decode( value.trim() ), "AES" );
		}
		return key;
	}
}

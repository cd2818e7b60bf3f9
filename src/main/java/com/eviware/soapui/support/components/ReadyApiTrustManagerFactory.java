/*
 * Returns the trust managers of the default algorithm over the JRE's default trust store.
 */
package com.eviware.soapui.support.components;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Trust managers of the platform's default trust store.
 */
public class ReadyApiTrustManagerFactory {

	public static TrustManager[] getTrustManagers() throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
		// A null key store makes the factory use the default trust store, and the cast selects the
		// KeyStore overload of init.
		factory.init( ( KeyStore )null );
		return factory.getTrustManagers();
	}
}

/*
 * Stores fingerprint tokens as JSON text in a file named "client-info.dat", through the file-based
 * storage base class. Stored text that cannot be turned into a token is logged at debug level and
 * becomes null instead of an exception.
 */
package com.welvitro.ready.slm.tokens;

import com.welvitro.ready.slm.exceptions.TokenException;
import com.welvitro.ready.slm.storage.FileBasedTokenStorage;

public class FingerprintTokenStorage extends FileBasedTokenStorage< FingerprintToken, Object >
{
	private static final String clientInfoName = "Client-Info".toLowerCase();
	
	@Override
	protected FingerprintToken stringToToken( String str, Object objectToSign )
	{
		try
		{
			return new FingerprintToken( str );
		}
		catch( TokenException e )
		{
			licenseLog.debug( String.format( "Unable to create the %s token from the stored data. Error: %s", "Client-Info", e.getMessage() ) );
			return null;
		}
	}
	
	@Override
	protected String getTokenFileName()
	{
		return new StringBuilder( clientInfoName ).append( ".dat" ).toString();
	}
}

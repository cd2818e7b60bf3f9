/*
 * Keeps one fingerprint token per dispatcher, taken first from the token file, then from the host
 * identifier in the external shared data, and otherwise newly created with a random uuid. A token
 * taken from external data or newly created is saved back to the file. Every storage access sits
 * between lock and unlock, with unlock in a finally block, so a failed save or load still releases
 * the lock. Release and remove do nothing, and validity only means that a token is held in memory.
 */
package com.welvitro.ready.slm.tokens;

import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.slm.SlmConsts;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FingerprintTokenDispatcher implements TokenDispatcher< FingerprintToken, Object >
{
	private static final Logger log = LoggerFactory.getLogger( SlmConsts.LICENSE_LOG_NAME );
	private final FingerprintTokenStorage storage;
	private final ExternalDataToken externalToken;
	
	private FingerprintToken token;
	
	FingerprintTokenDispatcher( ExternalDataToken externalToken )
	{
		this.externalToken = externalToken;
		storage = new FingerprintTokenStorage();
	}
	
	private boolean loadFromExternal()
	{
		if( externalToken == null )
			return false;
		
		String hostUUID = externalToken.getHostUUID();
		if( StringUtils.isNullOrEmpty( hostUUID ) )
			return false;
		
		// createToken keeps hostUUID as the token's uuid, so the saved file carries the shared
		// identifier instead of a random one.
		token = FingerprintToken.createToken( hostUUID );
		storage.lock( true );
		try
		{
			storage.save( token );
		}
		finally
		{
			storage.unlock();
		}
		
		log.debug( String.format( "The %s token has been loaded from the shared data file.", "Client-Info" ) );
		return true;
	}
	
	private boolean loadFromStorage()
	{
		storage.lock( false );
		try
		{
			// A null result falls through to the external data once the finally block has
			// unlocked.
			token = storage.load();
			if( token != null )
				return true;
		}
		finally
		{
			storage.unlock();
		}
		
		// Runs after unlock, so the storage lock is not still held when loadFromExternal locks it
		// again to save.
		return loadFromExternal();
	}
	
	@Override
	public void acquireToken( Object objectToSign )
	{
		// Try to load a stored token
		if( loadFromStorage() )
			return;
		
		// Create a new token and save it.
		storage.lock( true );
		try
		{
			token = new FingerprintToken();
			storage.save( token );
		}
		finally
		{
			storage.unlock();
		}
	}
	
	@Override
	public void refreshToken( Object objectToSign )
	{
		// Deleting the file first makes loadFromStorage miss, so the new token comes from the
		// external host identifier if there is one, else it is freshly created.
		storage.remove();
		acquireToken( null );
	}
	
	@Override
	public void releaseToken()
	{
		// do nothing in this implementation
	}
	
	@Override
	public void removeToken()
	{
		// do nothing in this implementation
	}
	
	@Override
	public FingerprintToken getToken()
	{
		// The token is acquired lazily on first access and then cached until refreshToken replaces
		// it.
		if( token == null )
			acquireToken( null );
		
		return token;
	}
	
	@Override
	public boolean isTokenValid( boolean extendExpiration )
	{
		// extendExpiration is ignored.
		if( token != null )
			return true;
		
		return false;
	}
	
	@Override
	public boolean hasStoredToken()
	{
		return storage.isExists();
	}
}

/*
 * Wraps a signed JWT license string, checking its signature and time claims on construction
 * through TokenVerifier and then turning the "license" claim into a License. A fixed marker string
 * marks a disabled token: verification is skipped, and disable() clears the parsed data so getters
 * return defaults or throw. checkExpirationDate re-checks expiry and issue time against the
 * current clock at any later point. Each verification failure maps to
 * CorruptedTokenVerifierException, ExpiredLicenseTokenException or InvalidLicenseTokenException.
 */
package com.welvitro.ready.slm.tokens;

import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.exceptions.TokenExpiredException;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.auth0.jwt.interfaces.Verification;
import com.eviware.soapui.impl.support.HttpUtils;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welvitro.ready.slm.exceptions.CorruptedTokenVerifierException;
import com.welvitro.ready.slm.exceptions.ExpiredLicenseTokenException;
import com.welvitro.ready.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.slm.storage.TokenVerifier;

import java.util.Date;

@SuppressWarnings( "unchecked" )
public class LicenseToken implements Token
{
	/**
	 * Returned by getPingInterval when there is no decoded token or no pingInterval claim.
	 */
	public final static int INVALID_PING_INTERVAL = -1;
	private final static String pingIntervalKey = "pingInterval";
	private final static String userIdKey = "userId";
	private final static String licenseKey = "license";
	private String tokenString;
	private DecodedJWT jwt;
	private License license;
	/**
	 * Set only by the two-argument constructor and reported through isTemporary.
	 */
	private boolean temporary = false;
	
	public LicenseToken( String tokenString ) throws CorruptedTokenVerifierException, ExpiredLicenseTokenException, InvalidLicenseTokenException
	{
		this.tokenString = tokenString;
		verify();
	}
	
	public LicenseToken( String tokenString, boolean temporary ) throws CorruptedTokenVerifierException, ExpiredLicenseTokenException,
			InvalidLicenseTokenException
	{
		this.tokenString = tokenString;
		this.temporary = temporary;
		verify();
	}
	
	private void verify() throws CorruptedTokenVerifierException, ExpiredLicenseTokenException, InvalidLicenseTokenException
	{
		// A disabled token skips verification, so jwt and license stay null.
		if( isDisabled() )
			return;
		
		Verification verification;
		try
		{
			verification = TokenVerifier.getVerification();
		}
		catch( CorruptedTokenVerifierException e )
		{
			// Rewraps the error with guidance text and a support link; the original exception is
			// not attached as the cause.
			throw new CorruptedTokenVerifierException( String.format( "An error occurred while processing the key data file.\n%s\nIt seems your installation may be corrupted.\n\nPlease contact %s for help.", e.getMessage(),
					HttpUtils.prepareLink( "Vendor Support", "https://support.vendor.example" ) ) );
		}

		JWTVerifier verifier = verification.build();
		try
		{
			// TokenExpiredException is a subclass of JWTVerificationException, so it must be
			// caught first to get its own expiry message.
			jwt = verifier.verify( tokenString );
		}
		catch( TokenExpiredException e )
		{
			throw new ExpiredLicenseTokenException( "Your license token has expired." );
		}
		catch( JWTVerificationException e )
		{
			throw new InvalidLicenseTokenException( String.format( "%s\n%s\n", "An error occurred while processing the license data.\n%s", e.getMessage() ), e );
		}
		
		parseLicense();
	}
	
	private void parseLicense() throws InvalidLicenseTokenException
	{
		if( jwt == null )
			return;
		
		Claim fieldValue = jwt.getClaim( licenseKey );
		if( fieldValue.isNull() )
			throw new InvalidLicenseTokenException( "The license data is missing." );
		
		// The claim is converted to a Jackson ObjectNode, from which License reads its fields.
		ObjectNode licenseNode = fieldValue.as( ObjectNode.class );
		license = new License( licenseNode );
	}
	
	public int getPingInterval()
	{
		if( jwt == null )
			return INVALID_PING_INTERVAL;
		
		Claim fieldValue = jwt.getClaim( pingIntervalKey );
		if( fieldValue.isNull() )
			return INVALID_PING_INTERVAL;
		
		return fieldValue.asInt();
	}
	
	public Date getExpirationDate()
	{
		if( jwt == null )
		{
			// With no decoded token, the current time is returned, so callers see the token as
			// ending now.
			return new Date();
		}
		
		return jwt.getExpiresAt();
	}
	
	public void checkExpirationDate() throws InvalidLicenseTokenException, ExpiredLicenseTokenException
	{
		if( isDisabled() )
			throw new InvalidLicenseTokenException( "The license is disabled on this computer." );
		
		if( jwt == null )
			throw new InvalidLicenseTokenException( "The license data is missing." );
		
		Date expirationDate = jwt.getExpiresAt();
		Date currentDate = new Date();
		// A token counts as expired when now is at or past its expiry, so an expiry exactly equal
		// to now is expired.
		if( currentDate.compareTo( expirationDate ) >= 0 )
		{
			throw new ExpiredLicenseTokenException( "Your license token has expired." );
		}
		
		Date issuedAt = jwt.getIssuedAt();
		// An issue time at or after now means the license has not started yet.
		if( issuedAt.compareTo( currentDate ) >= 0 )
		{
			String message = String.format( "Your license starts working only after %s.", issuedAt );
			throw new InvalidLicenseTokenException( message );
		}
	}
	
	public License getLicense() throws InvalidLicenseTokenException
	{
		if( isDisabled() )
			throw new InvalidLicenseTokenException( "The license is disabled on this computer." );
		
		if( license == null )
			throw new InvalidLicenseTokenException( "The license data is missing." );
		
		return license;
	}

	public void disable()
	{
		// Replacing the string with the marker makes isDisabled true, and clearing jwt and license
		// makes getLicense and checkExpirationDate throw.
		tokenString = "{1C781772-4ED8-4A3D-8100-E203A6184449}";
		license = null;
		jwt = null;
	}
	
	@Override
	public String toString()
	{
		// Returns the raw JWT text, or the marker after disable.
		return tokenString;
	}
	
	@Override
	public boolean isDisabled()
	{
		return "{1C781772-4ED8-4A3D-8100-E203A6184449}".equals( tokenString );
	}
	
	@Override
	public boolean isTemporary()
	{
		return temporary;
	}
}

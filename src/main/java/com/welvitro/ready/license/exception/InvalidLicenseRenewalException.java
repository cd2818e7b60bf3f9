package com.welvitro.ready.license.exception;

/**
 * Thrown when renewal of a license has failed.
 *
 */
public class InvalidLicenseRenewalException extends LicenseException
{
    /**
     * Carries a message only; no underlying cause is attached.
     */
    public InvalidLicenseRenewalException( String message )
    {
        super( message );
    }
}

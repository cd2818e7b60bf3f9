/*
 * Contract for holding a license seat. acquire obtains a LicenseToken for a product and machine
 * fingerprint, refresh exchanges a held token for a new one, release hands it back, and
 * getLicenseStatusInformation reports status without taking a seat. Each method takes the caller's
 * AuthToken and signals failure through checked exceptions, with IOException for network problems.
 */
package com.welvitro.ready.slm.services;

import com.welvitro.ready.slm.exceptions.CorruptedTokenVerifierException;
import com.welvitro.ready.slm.exceptions.ExpiredLicenseTokenException;
import com.welvitro.ready.slm.exceptions.InvalidAuthTokenException;
import com.welvitro.ready.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.slm.exceptions.LicenseAssignmentRevokedException;
import com.welvitro.ready.slm.exceptions.LicenseExpiredException;
import com.welvitro.ready.slm.exceptions.LicenseLockRevokedException;
import com.welvitro.ready.slm.exceptions.LockFailedException;
import com.welvitro.ready.slm.exceptions.LockNotFoundException;
import com.welvitro.ready.slm.exceptions.NoLicenseFoundException;
import com.welvitro.ready.slm.exceptions.RefreshLicenseTokenException;
import com.welvitro.ready.slm.tokens.AuthToken;
import com.welvitro.ready.slm.tokens.FingerprintToken;
import com.welvitro.ready.slm.tokens.IdleCounter;
import com.welvitro.ready.slm.tokens.LicenseStatusInformation;
import com.welvitro.ready.slm.tokens.LicenseToken;

import java.io.IOException;

public interface LicenseTokenService extends Service {
    /**
     * The returned token is what refresh and release take back later.
     */
    LicenseToken acquire(int productId, AuthToken authTokenString, FingerprintToken fingerprintToken) throws CorruptedTokenVerifierException, InvalidAuthTokenException, InvalidLicenseTokenException, ExpiredLicenseTokenException, LockFailedException,
            NoLicenseFoundException, LicenseExpiredException, IOException;

    void release(LicenseToken licenseToken, AuthToken authTokenString) throws IOException;

    /**
     * Takes the token from acquire or an earlier refresh and returns the token to use next.
     */
    LicenseToken refresh(LicenseToken licenseToken, AuthToken authTokenString, FingerprintToken fingerprintToken, IdleCounter idleCounter) throws CorruptedTokenVerifierException,
            InvalidAuthTokenException, InvalidLicenseTokenException, ExpiredLicenseTokenException, LockNotFoundException, LicenseLockRevokedException, LicenseAssignmentRevokedException,
            RefreshLicenseTokenException, IOException;

    /**
     * Declares only IOException. DefaultLicenseTokenService answers unexpected codes with a
     * default object instead of throwing.
     */
    LicenseStatusInformation getLicenseStatusInformation(int productId, AuthToken authTokenString) throws IOException;
}

/*
 * Contract for starting a trial, either interactively for a product or from an installer's
 * download id, and for activating a license with an activation code under an existing AuthToken.
 */
package com.welvitro.ready.slm.services;

import com.welvitro.ready.slm.exceptions.LicenseActivatedAlreadyException;
import com.welvitro.ready.slm.exceptions.LicenseActivationFailedException;
import com.welvitro.ready.slm.exceptions.TokenException;
import com.welvitro.ready.slm.exceptions.UnableStartTrialException;
import com.welvitro.ready.slm.exceptions.UnknownProductException;
import com.welvitro.ready.slm.exceptions.UserExistsException;
import com.welvitro.ready.slm.tokens.AuthToken;
import com.welvitro.ready.slm.tokens.License;

import java.io.IOException;

import javax.annotation.Nullable;

public interface TrialLicenseService extends Service {
    /**
     * Null means the interactive flow produced no token, so callers must check before using the
     * result.
     */
    @Nullable
    AuthToken startUiTrial(int productId) throws IOException, TokenException;
    AuthToken startDownloadIdTrial(String downloadId, String userAgent) throws LicenseActivatedAlreadyException,
            UnknownProductException, UserExistsException, IOException, UnableStartTrialException;

    License activateLicense(int productId, String activationCode, AuthToken authTokenString) throws LicenseActivatedAlreadyException,
            LicenseActivationFailedException, IOException;
}

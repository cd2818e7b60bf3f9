package com.welvitro.ready.slm.storage;

import com.auth0.jwt.interfaces.Verification;
import com.welvitro.ready.slm.exceptions.CorruptedTokenVerifierException;

/**
 * Verification of licence tokens against the licence server's public key. That key belongs to the licence server,
 * which is not reachable from here (its stand-in always refuses), and no key ships with this build: no licence token
 * verifies.
 */
public final class TokenVerifier {

    private TokenVerifier() {
    }

    public static Verification getVerification() throws CorruptedTokenVerifierException {
        throw new CorruptedTokenVerifierException("The licence server's key is not available, so no licence token can be verified.");
    }
}

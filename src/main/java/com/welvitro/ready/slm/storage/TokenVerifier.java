package com.welvitro.ready.slm.storage;

import com.auth0.jwt.interfaces.Verification;
import com.welvitro.ready.slm.exceptions.CorruptedTokenVerifierException;

/**
 * Verification of licence tokens against the licence server's public key. The program holds no such key, so
 * getVerification always throws CorruptedTokenVerifierException and no licence token verifies.
 */
public final class TokenVerifier {

    private TokenVerifier() {
    }

    public static Verification getVerification() throws CorruptedTokenVerifierException {
        throw new CorruptedTokenVerifierException("The licence server's key is not available, so no licence token can be verified.");
    }
}

package com.welvitro.ready.slm.tokens;

import com.welvitro.ready.slm.exceptions.TokenException;

/**
 * Data another installation on this machine shares with the licensing client (JSON): the host
 * identifier all of them use as their fingerprint.
 */
public class ExternalDataToken extends JsonBasedToken {

    private static final String HOST_UUID_KEY = "hostUUID";

    public ExternalDataToken(String json) throws TokenException {
        setProperties(json);
    }

    public String getHostUUID() {
        return getString(HOST_UUID_KEY, null);
    }
}

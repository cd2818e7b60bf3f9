package com.welvitro.ready.slm;

import com.welvitro.ready.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.slm.tokens.TokenManager;

/**
 * Hands out the desktop's session with the SLM licence server.
 */
public class SlmToolsFactory {

    public TokenManager getTokenManager() {
        return DefaultTokenManager.getInstance();
    }
}

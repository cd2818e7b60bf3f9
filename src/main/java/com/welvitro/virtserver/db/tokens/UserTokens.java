/*
 * Groups one user's tokens by client, holding at most one token per client; a second put for the
 * same client replaces the earlier token.
 */
package com.welvitro.virtserver.db.tokens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserTokens {

    private long userId;

    private Map<TokenClient, TokenEntry> clientsMap = new HashMap<>();

    UserTokens(long userId) {
        this.userId = userId;
    }

    public void put(TokenClient client, TokenEntry token) {
        clientsMap.put(client, token);
    }

    public boolean containsKey(TokenClient client) {
        return clientsMap.containsKey(client);
    }

    public TokenEntry get(TokenClient client) {
        return clientsMap.get(client);
    }

    /**
     * Builds a new list each call, so changing it leaves the map untouched; its order follows the
     * HashMap and is not fixed.
     */
    public List<TokenEntry> getTokens() {
        List<TokenEntry> result = new ArrayList<>();

        result.addAll(clientsMap.values());

        return result;
    }
}

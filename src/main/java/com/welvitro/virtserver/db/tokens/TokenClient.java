/*
 * Lists the client kinds a login token can belong to, each with a display name and the numeric id
 * stored in the client column and in token claims.
 */
package com.welvitro.virtserver.db.tokens;

public enum TokenClient {
    CUSTOM_CLIENT("Custom", 0),
    WEB("Web", 1),
    SERVICEV("ServiceV", 2),
    CLI("CLI", 3);

    private String name;
    private long id;

    TokenClient(String name, long id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    // Unknown ids fall back to CUSTOM_CLIENT.
    public static TokenClient from(long clientId) {
        // Example: from(2) gives SERVICEV, while from(0) and from(7) both give CUSTOM_CLIENT.
        if (clientId == WEB.id) {
            return WEB;
        }

        if (clientId == CLI.id) {
            return CLI;
        }

        if (clientId == SERVICEV.id) {
            return SERVICEV;
        }

        return CUSTOM_CLIENT;
    }
}

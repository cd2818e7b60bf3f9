package com.welvitro.virtserver.db.tokens;

/**
 * Records which prefix a token was read with. The id has no accessor.
 */
public enum TokenType {
    LEGACY_TOKEN(0),
    BEARER_TOKEN(1);

    private long id;

    TokenType(long id) {
        this.id = id;
    }
}

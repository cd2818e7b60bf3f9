/*
 * Checks that H2 URLs lose MV_STORE, gain DB_CLOSE_ON_EXIT=FALSE unless some letter case of it is
 * already there, and end with DB_CLOSE_DELAY set to the third argument. Non-H2 URLs come back
 * unchanged.
 */
package com.welvitro.virtserver.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class H2UrlModifierTest {
    private final H2UrlModifier modifier = new H2UrlModifier();

    @Test
    void reconfiguresH2UrlAndLeavesOthers() {
        // The old DB_CLOSE_DELAY=05 is replaced by -1 at the end, and the existing
        // AUTO_SERVER=TRUE is kept.
        assertEquals("jdbc:h2:./data/db;AUTO_SERVER=TRUE;DB_CLOSE_ON_EXIT=FALSE;DB_CLOSE_DELAY=-1",
                modifier.reconfigure("jdbc:h2:./data/db;MV_STORE=FALSE;DB_CLOSE_DELAY=05;AUTO_SERVER=TRUE", false, -1));
        assertEquals("jdbc:h2:mem:x;db_close_on_exit=false;DB_CLOSE_DELAY=0",
                modifier.reconfigure("jdbc:h2:mem:x;db_close_on_exit=false", false, 0));
        assertEquals("jdbc:postgresql://localhost/db;MV_STORE=FALSE",
                modifier.reconfigure("jdbc:postgresql://localhost/db;MV_STORE=FALSE", true, 1));
    }
}

package com.welvitro.ready.ui.validate;

/**
 * Checks of values entered by the user.
 */
public final class Validators {
    public static final int MAX_PORT = 65535;

    private Validators() {
    }

    /**
     * A TCP port number: 0 to 65535 (0 lets the system pick a free port).
     */
    public static boolean validPort(Integer port) {
        return port != null && port >= 0 && port <= MAX_PORT;
    }
}

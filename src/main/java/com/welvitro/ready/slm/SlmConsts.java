package com.welvitro.ready.slm;

/**
 * Constants of the SLM licensing client.
 */
public final class SlmConsts {

    /**
     * How long to wait for the licence portal to accept a connection before a dialog is shown.
     */
    public static final int CHECK_CONNECTION_TIMEOUT_MS = 5000;

    /**
     * Logger of licence events.
     */
    public static final String LICENSE_LOG_NAME = "com.welvitro.ready.license";

    private SlmConsts() {
    }
}

/*
 * Puts System.exit behind a single static method that all callers share.
 */
package com.welvitro.virtserver.util;

public final class ExitHandler {

    private ExitHandler() {
    }

    public static void exit(int status) {
        System.exit(status);
    }

}

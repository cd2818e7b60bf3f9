/*
 * Tests whether a port can be bound by opening and closing a ServerSocket; any failure is logged
 * and rethrown as SvpPortException with its message.
 */
package com.welvitro.servicev.core.model;

import com.welvitro.ready.core.Logging;

import java.net.ServerSocket;

public class PortUtil {
    private PortUtil() {
    }

    public static void checkPort(int port) throws SvpPortException {
        try (ServerSocket ignored = new ServerSocket(port)) {
        } catch (Exception e) {
            Logging.logError(e);
            throw new SvpPortException(e.getMessage());
        }
    }
}

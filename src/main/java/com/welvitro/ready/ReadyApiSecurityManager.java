package com.welvitro.ready;

import com.eviware.soapui.support.swing.SwingUtils;

import java.security.Permission;

/**
 * The desktop's security manager. Everything is permitted except ending the program from
 * anywhere but its own exit path (SwingUtils.exit): a script or extension calling System.exit
 * gets a SecurityException instead of closing the desktop.
 */
public class ReadyApiSecurityManager extends SecurityManager {
    @Override
    public void checkPermission(Permission permission) {
        // no restriction
    }

    @Override
    public void checkPermission(Permission permission, Object context) {
        // no restriction
    }

    @Override
    public void checkExit(int status) {
        for (Class<?> caller : getClassContext()) {
            if (caller == SwingUtils.class) {
                return;
            }
        }
        throw new SecurityException("Exiting with status " + status + " is only allowed through the program's exit");
    }
}

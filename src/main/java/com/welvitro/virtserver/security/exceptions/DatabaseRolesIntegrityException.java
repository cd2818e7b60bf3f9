/*
 * Checked exception signalling inconsistent role data, with an optional message.
 */
package com.welvitro.virtserver.security.exceptions;

public class DatabaseRolesIntegrityException extends Exception {
    public DatabaseRolesIntegrityException() {
    }

    public DatabaseRolesIntegrityException(String message) {
        super(message);
    }
}

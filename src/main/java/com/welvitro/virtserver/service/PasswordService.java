/*
 * Hashes passwords with BCrypt and a fresh salt, and stores them with a "BCRYPT:" prefix. Checking
 * strips that prefix when present, so bare BCrypt hashes also verify.
 */
package com.welvitro.virtserver.service;

import com.welvitro.virtserver.db.model.UserEntry;

import org.mindrot.jbcrypt.BCrypt;

public class PasswordService {

    public static final String TYPE = "BCRYPT:";

    public boolean isValidPassword(UserEntry user, String password) {
        String currentPassword = user.getPassword();

        // A user with no stored password never matches.
        if (currentPassword == null) {
            return false;
        }

        if (currentPassword.startsWith(TYPE)) {
            currentPassword = currentPassword.substring(TYPE.length());
        }

        return BCrypt.checkpw(password, currentPassword);
    }

    public String generatePasswordHash(String password) {
        return TYPE + BCrypt.hashpw(password, BCrypt.gensalt());
    }
}

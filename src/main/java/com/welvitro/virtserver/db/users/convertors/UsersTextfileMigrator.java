/*
 * Imports logins and passwords from a legacy properties text file in the ReadyAPI data directory
 * into the user store, then moves that file aside. migrate runs three steps in order: loadUsers
 * fills the shared textFileUsers field, fillInDatabase reads that field, and then the file is
 * renamed. It returns false only when reading or renaming fails.
 */
package com.welvitro.virtserver.db.users.convertors;

import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.db.users.UserSource;
import com.welvitro.virtserver.db.users.VirtServerUsers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UsersTextfileMigrator {
    private static final Logger logger = LogManager.getLogger(UsersTextfileMigrator.class);

    private static final String USERS_FILE_NAME = "virt-server-users.txt";
    private static final String USERS_DEPRECATED_FILE_NAME = "virt-server-users-deprecated.txt";
    private Properties textFileUsers;


    /**
     * Loads users from old format text file
     */
    private boolean loadUsers(File usersFile) {
        textFileUsers = new Properties();

        // A missing file leaves the properties empty and still counts as success, so no users are
        // added.
        if (usersFile.exists()) {
            try (InputStream inputStream = new FileInputStream(usersFile)) {
                textFileUsers.load(inputStream);
            } catch (IOException e) {
                logger.error("Users file could not be read! Exiting...");
                return false;
            }
        }
        return true;
    }

    /**
     * Transfers users from textfile to DB.
     */
    private void fillInDatabase() {
        Enumeration<?> enums = textFileUsers.propertyNames();
        List<Role> rolesList = Role.getValidRolesList();
        String userLogin = "";
        String userPassword = "";

        // Each key is a login and its value the password, so the line tester=pw1 yields login
        // tester with password pw1.
        while (enums.hasMoreElements()) {
            userLogin = (String)enums.nextElement();
            userPassword = textFileUsers.getProperty(userLogin);

            // Existing logins are skipped and keep their stored password, so a repeat run adds no
            // duplicates.
            if (!VirtServerUsers.getInstance().doesUserExist(userLogin)) {
                VirtServerUsers.getInstance().addUser(userLogin, userPassword,
                                                      false, rolesList, "", "", "", UserSource.LOCAL);
            }
        }
    }

    public boolean migrate() {
        File usersFile = ReadyApiPaths.relativeToReadyApiDataDir(USERS_FILE_NAME).toFile();

        if (!usersFile.exists()) {
            return true;
        }

        logger.info("Start users migration convertor.");

        boolean result = loadUsers(usersFile);

        if (!result) {
            //log traces in loadUsers()
            return false;
        }

        logger.info("Moving users.");

        // Users are stored before the move, so if the move fails the file stays and a later run
        // imports only logins still absent.
        fillInDatabase();

        File deprecatedFile = ReadyApiPaths.relativeToReadyApiDataDir(USERS_DEPRECATED_FILE_NAME).toFile();
        try {
            // REPLACE_EXISTING overwrites a deprecated file left by an earlier run instead of
            // failing.
            Files.move(usersFile.toPath(), deprecatedFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.error("Users file could not be renamed! Exiting...", e);
            return false;
        }

        logger.info("Users migration convertor successfully finished.");

        return true;
    }
}

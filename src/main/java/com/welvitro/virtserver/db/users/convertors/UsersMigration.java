/*
 * Migrates user accounts from a legacy properties file in the data directory into the user store,
 * then moves that file to a deprecated name. migrate drives the flow. If the file is absent, it
 * reports success at once. Otherwise readUsersFile loads name-password pairs into the shared
 * userProperties field, and importUsers adds each missing name as a local user with every valid
 * role. A false return means the file could not be read or moved.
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

public class UsersMigration {

    private final static Logger logger = LogManager.getLogger(UsersMigration.class);

    private static final String usersFileName = "virt-server-users.txt";
    private static final String deprecatedUsersFileName = "virt-server-users-deprecated.txt";
    private Properties userProperties;

    /**
     * Replaces userProperties on each call. A missing file leaves it empty and still returns true;
     * only an IOException during loading yields false.
     */
    private boolean readUsersFile(File usersFile) {
        userProperties = new Properties();
        if (usersFile.exists()) {
            try (InputStream inputStream = new FileInputStream(usersFile)) {
                userProperties.load(inputStream);
            } catch (IOException ignored) {
                logger.error("Users file could not be read! Exiting...");
                return false;
            }
        }
        return true;
    }

    /**
     * Depends on readUsersFile having filled userProperties first. Names that already exist are
     * skipped, so their passwords and roles are left untouched.
     */
    private void importUsers() {
        Enumeration<?> userPropertiesEnumeration = userProperties.propertyNames();
        List<Role> allAvailableRoles = Role.getValidRolesList();
        while (userPropertiesEnumeration.hasMoreElements()) {
            String userName = (String) userPropertiesEnumeration.nextElement();
            String password = userProperties.getProperty(userName);
            if(!VirtServerUsers.getInstance().doesUserExist(userName)) {
                VirtServerUsers.getInstance().addUser(userName, password, false, allAvailableRoles, "", "", "", UserSource.LOCAL);
            }
        }
    }

    public boolean migrate() {
        File usersFile = ReadyApiPaths.relativeToReadyApiDataDir(usersFileName).toFile();
        if (!usersFile.exists()) {
            return true;
        }

        logger.info("Start users migration convertor.");
        if (!readUsersFile(usersFile)) {
            return false;
        }

        logger.info("Moving users.");
        importUsers();

        try {
            // REPLACE_EXISTING overwrites a deprecated file left by an earlier run. If the move
            // fails, the users are already imported but the source file remains, so a later run
            // re-reads it and skips those names.
            Files.move(usersFile.toPath(), ReadyApiPaths.relativeToReadyApiDataDir(deprecatedUsersFileName).toFile().toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.error("Users file could not be renamed! Exiting...", e);
            return false;
        }

        logger.info("Users migration convertor successfully finished.");
        return true;
    }
}

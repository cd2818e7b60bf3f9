/*
 * Wraps a JDBI on-demand UserDAO for one data source, offering user and role reads and writes. The
 * constructor builds the Jdbi from the factory's URL, user and password, so each instance works
 * against a single database. Most methods pass straight through to the DAO; addUser adds a login
 * check and error handling, getAllUsers merges role records, and changeUserPassword hashes before
 * storing.
 */
package com.welvitro.virtserver.db.users;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.welvitro.virtserver.db.JdbiUtils;
import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.db.dao.UserDAO;
import com.welvitro.virtserver.db.model.UserEntry;

import io.dropwizard.db.DataSourceFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdbi.v3.core.Jdbi;
import org.jdbi.v3.core.statement.UnableToExecuteStatementException;
import org.mindrot.jbcrypt.BCrypt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VirtServerUserDatabaseService {
    private static final Logger log = LoggerFactory.getLogger(VirtServerUserDatabaseService.class);
    private static final MessageSupport messages = MessageSupport.getMessages(VirtServerUserDatabaseService.class);
    private UserDAO userDAO;
    private final DataSourceFactory dataSourceFactory;

    VirtServerUserDatabaseService(DataSourceFactory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
        configureDatabaseConnection();
    }

    private void configureDatabaseConnection() {
        Jdbi jdbi = JdbiUtils.createJdbi(dataSourceFactory.getUrl(), dataSourceFactory.getUser(), dataSourceFactory.getPassword());

        // An on-demand DAO opens a handle for each call and closes it afterwards, so no connection
        // is held between calls.
        userDAO = jdbi.onDemand(UserDAO.class);
    }

    /**
     * Returns the id from saveUserAndRole, or null when the login has no content or the insert
     * throws UnableToExecuteStatementException; any other exception reaches the caller.
     */
    Long addUser(UserEntry user) {
        if (StringUtils.hasContent(user.getLogin())) {
            try {
                return userDAO.saveUserAndRole(user);
            } catch (UnableToExecuteStatementException e) {
                // A unique-index violation is recognised by matching the driver's error text
                // against a message resource. Other statement errors are logged and return null.
                if (e.getMessage().contains(messages.get("VirtServerUserDatabaseService.Add.User.Error.Unique.Index.Violation"))) {
                    log.error(messages.get("VirtServerUserDatabaseService.Add.User.Error.Unique.Index.Violation.Message"));
                } else {
                    log.error("Failed to add user " + user.getLogin(), e);
                }
            }
        }

        return null;
    }

    /**
     * Keyed by login: a login found in three records with roles A, B and C ends as the first
     * record carrying roles A, B and C.
     */
    Map<String, UserEntry> getAllUsers() {
        Map<String, UserEntry> resultMap = new HashMap<>();
        List<UserEntry> usersRecords = userDAO.getAllUsers();

        // One record per user and role: merge the roles of records sharing a login
        for (UserEntry recordUserEntry : usersRecords) {
            String login = recordUserEntry.getLogin();

            if (resultMap.containsKey(login)) {
                UserEntry userEntry = resultMap.get(login);
                List<Role> rolesList = userEntry.getRoles();
                // Appends to the first record's own role list in place, and setRoles is then given
                // that same list.
                rolesList.addAll(recordUserEntry.getRoles());
                userEntry.setRoles(rolesList);
            } else {
                resultMap.put(login, recordUserEntry);
            }
        }

        return resultMap;
    }

    /**
     * Stores a BCrypt hash made with a freshly generated salt, not the plain password.
     */
    void changeUserPassword(String login, String password) {
        userDAO.updateUserPassword(login, BCrypt.hashpw(password, BCrypt.gensalt()));
    }

    void deleteUser(String userName) {
        userDAO.deleteUser(userName);
    }

    void assignRoleToUser(long userId, long roleId) {
        userDAO.assignRoleToUser(userId, roleId);
    }

    void unassignRoleFromUser(long userId, long roleId) {
        userDAO.unassignRoleFromUser(userId, roleId);
    }

    void unassignAllRolesFromUser(long userId) {
        userDAO.unassignAllRoles(userId);
    }

    void updateUser(String login, String password, String firstName, String lastName, String email) {
        userDAO.updateUser(login, password, firstName, lastName, email);
    }
}

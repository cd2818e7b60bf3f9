package com.welvitro.virtserver.db.users;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.virtserver.config.VirtServerConfiguration;
import com.welvitro.virtserver.db.JdbiUtils;
import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.db.dao.BlackListDAO;
import com.welvitro.virtserver.db.dao.RoleDAO;
import com.welvitro.virtserver.db.model.UserEntry;
import com.welvitro.virtserver.db.users.convertors.UsersTextfileMigrator;
import com.welvitro.virtserver.resources.model.VirtServerLoginSource;
import com.welvitro.virtserver.resources.v3.response.UserInformation;
import com.welvitro.virtserver.security.authentication.OIDCUserInfo;
import com.welvitro.virtserver.security.exceptions.DatabaseRolesIntegrityException;

import io.dropwizard.db.DataSourceFactory;

import jakarta.validation.constraints.NotNull;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdbi.v3.core.Jdbi;
import org.mindrot.jbcrypt.BCrypt;

/**
 * Helper class which contains all methods to interact with the local VirtServer users database
 * It wraps a VirtServerUserDatabaseService which performs database operations
 * and keeps an in-memory map of the users
 */
public class VirtServerUsers {
    private static final Logger LOG = LogManager.getLogger( VirtServerUsers.class );
    private static final MessageSupport messages = MessageSupport.getMessages( VirtServerUsers.class );

    private static VirtServerUsers instance;

    /**
     * This prefix marks stored BCrypt hashes and is stripped before checking a password.
     */
    public static final String TYPE = "BCRYPT:";
    public static final long INCORRECT_USER_ID = -1L;

    /**
     * Keyed by login, case-insensitively. "bob" and "Bob" name the same user.
     */
    private final CaseInsensitiveMap usersMap = new CaseInsensitiveMap();
    private VirtServerUserDatabaseService virtServerUserDatabaseService = null;
    private VirtServerUsers() {
    }

    /**
     * Created lazily on first call. initialize must run before any method that writes users.
     */
    public static VirtServerUsers getInstance() {
        if (instance == null) {
            instance = new VirtServerUsers();
        }

        return instance;
    }

    private void validateUsersIntegrity(VirtServerConfiguration configuration) {
        // Matching is recorded as 1 and mismatching as 0. Every valid role starts as mismatching.
        int matchingResult = true ? 1 : 0;
        int mismatchingResult = false ? 1 : 0;

        DataSourceFactory dataSourceFactory = configuration.getDataSourceFactory();
        Jdbi jdbi = JdbiUtils.createJdbi(dataSourceFactory.getUrl(), dataSourceFactory.getUser(),
                dataSourceFactory.getPassword());

        RoleDAO roleDAO = jdbi.onDemand(RoleDAO.class);

        Map<Role, Integer > validationResult = new HashMap<>();
        List<Role> currentRoles = Role.getValidRolesList();
        for (Role currentRole:currentRoles)
        {
            validationResult.put(currentRole, mismatchingResult);
        }

        List<Role> rolesFromDB = roleDAO.findAllRoles();

        for (Map.Entry< Role, Integer> entry: validationResult.entrySet()){
            for (Role roleFromDb: rolesFromDB) {
                // A valid role counts as matching only when a database row has both the same id
                // and the same name.
                if (entry.getKey().getId() == roleFromDb.getId() && entry.getKey().getName().equals(roleFromDb.getName())) {
                    entry.setValue(matchingResult);
                }
            }
        }

        try {
            // Extra rows in the database fail the check as well, even when every valid role
            // matched.
            if (rolesFromDB.size() > validationResult.size()) {
                throw new DatabaseRolesIntegrityException(messages.get("VirtServerUsers.Validation.DatabaseRolesIntegrityException"));
            }
            for (Map.Entry< Role, Integer> entry: validationResult.entrySet()) {
                if (entry.getValue() == mismatchingResult) {
                    throw new DatabaseRolesIntegrityException(messages.get("VirtServerUsers.Validation.DatabaseRolesIntegrityException"));
                }
            }
        } catch (DatabaseRolesIntegrityException e) {
            LOG.warn(e.getMessage());
        }
    }

    public boolean isAdmin(String login) {
        return getUserRoles(login).contains(Role.ADMIN);
    }

    public void initialize(VirtServerConfiguration configuration) throws IOException
    {
        // The database service is null until this line runs. Every method that writes users
        // depends on initialize having been called.
        this.virtServerUserDatabaseService = new VirtServerUserDatabaseService(configuration.getDataSourceFactory());
        validateUsersIntegrity(configuration);
        // perform users migration
        UsersTextfileMigrator usersTextfileMigrator = new UsersTextfileMigrator();
        usersTextfileMigrator.migrate();

        // The map is filled only after migrate() returns, so it reflects the database at that
        // point. putAll adds and overwrites but never clears, so a second call keeps the existing
        // entries.
        this.usersMap.putAll(virtServerUserDatabaseService.getAllUsers());
    }

    public boolean isEmpty() {
        return usersMap.isEmpty();
    }

    /**
     * Checks if user with specified username exist
     * @param login - username of the user to be searched
     * @return true if user with specific username exist, false if user not found
     */
    public synchronized boolean doesUserExist( String login) {
        // Null and empty logins are reported as absent before any lookup.
        if(StringUtils.isNullOrEmpty(login)){
            return false;
        }
        return usersMap.containsKey(login);
    }

    /**
     * Changes user's password. Checks if user exists if exists assigns new password to them
     * @param username - username of the user to be searched
     * @param newPassword - new password, hashed before it is stored within the database
     */
    public void changeUserPassword( String username, String newPassword )
    {
        // Only the password changes. The nulls passed for name and email keep the stored values.
        if(usersMap.containsKey(username)){
            updateUserInfo(username, newPassword, null, null, null);
        } else{
            LOG.error( String.format("User '%s' not found in %s VirtServer.", username, ReadyApiCoreModule.READY_API_NAME));
        }
    }

    /**
     * Checks if entered password matched to its counterpart in database for the specified login
     * @param login - username of user whose password should be checked
     * @param password - password to be checked
     * @return true if user with specified username exist
     *                   and password matches to the password in the database
     *              false otherwise
     */
    public boolean checkPasswordForUser( String login, String password )
    {
        UserEntry user = usersMap.get(login);
        if (user == null) {
            return false;
        }
        String currentPassword = user.getPassword();
        if (currentPassword == null) {
            return false;
        }
        // Removing the hash type prefix before checking the password
        if (currentPassword.startsWith(TYPE)) {
            currentPassword = currentPassword.substring(TYPE.length());
        }
        return BCrypt.checkpw(password, currentPassword);
    }

    /**
     * Returns list of all the roles user has access to
     * @param login - username of the user whose roles need to be obtained
     * @return list of roles if the user with the specified username is found in the database
     *                   or default unknown role for incorrect username
     */
    public synchronized List<Role> getUserRoles(String login) {
        // A fresh list is returned, so callers can change it without touching the cached roles. An
        // unknown or null login gives [UNKNOWN], which is why isAdmin is false for it.
        List<Role> resultList = new ArrayList<Role>();
        if(!usersMap.containsKey(login))
        {
            resultList.add(Role.UNKNOWN);
            return resultList;
        }

        UserEntry userEntry = usersMap.get(login);

        resultList.addAll(userEntry.getRoles());

        return resultList;
    }

    /**
     * Display the list with all registered VirtServer users
     */
    public synchronized void listVirtServerUsers() {
        // HashMap iteration order is unspecified, so users print in no fixed order.
        for (Map.Entry<String, UserEntry> userItem : usersMap.entrySet()) {
            UserEntry userEntry = userItem.getValue();
            System.out.println(userEntry.getLogin() + " - " + userEntry.getRoles());
        }
    }

    /**
     * Helper method for editing VirtServer user in case this user failed to be authorized
     * and has a "lock" for the specific user
     * Deletes the blacklist records of the specified user for every login source
     * @param username - username of the user
     * @param dbUrl - url of the database
     * @param dbUser - username of the database
     * @param dbPassword - password of the database
     */
    private void unlockUser(String username, String dbUrl, String dbUser, String dbPassword) {
        VirtServerConfiguration config = new VirtServerConfiguration();
        DataSourceFactory dataSourceFactory = config.getDataSourceFactory();
        dataSourceFactory.setUrl(dbUrl);
        dataSourceFactory.setUser(dbUser);

        Jdbi dbi = JdbiUtils.createJdbi(dbUrl, dbUser, dbPassword);
        BlackListDAO blackListDAO = dbi.onDemand(BlackListDAO.class);

        // Lock records are kept per login source. Each source is checked, and only the existing
        // records are deleted.
        EnumSet<VirtServerLoginSource> loginSources = EnumSet.allOf(VirtServerLoginSource.class);

        for (VirtServerLoginSource source : loginSources) {
            boolean isBlocked = blackListDAO.findOne(username, source.getId()) != null;
            if (isBlocked) {
                blackListDAO.delete(username, source.getId());
            }
        }

    }

    /**
     * Unlocks the user and edits it with the specified information
     * @param username - username of the user to be edited
     * @param newPassword - new password to replace it
     * @param configuration - configuration settings of the VirtServer
     * @return true if the user was unlocked and the update was attempted
     *              false if some exception occurred
     */
    public boolean editVirtServerUser(String username, String newPassword, VirtServerConfiguration configuration) {
        try {
            // The unlock happens before the update, so the user stays unlocked even if the update
            // then fails.
            unlockUser(username, configuration.getDataSourceFactory().getUrl(),
                    configuration.getDataSourceFactory().getUser(), configuration.getDataSourceFactory().getPassword());
            updateUserInfo(username, newPassword, null, null, null);
            return true;
        } catch (Exception e) {
            LOG.error(messages.get("VirtServerUsers.Unexpected.Error.Information", new Object[] {e}));
            LOG.error(messages.get("VirtServerUsers.Unexpected.Error.Edit.User"));
            return false;
        }
    }

    /**
     * Adds a new user with the specified information
     * The password, if it needs to, is hashed using BCrypt
     * @param login - username of the user to be added
     * @param password - password of the user to be added
     * @param encryptPassword - should encryption be used in specified password
     * @param rolesList - which set of roles the user should have
     * @param email - email of the user
     * @param firstName - first name of the user
     * @param lastName - last name of the user
     * @param source - where the user comes from
     * @return true if new user was successfully added
     *              false if some exception had occurred while saving the new user
     */
    public synchronized boolean addUser(String login, @NotNull String password, boolean encryptPassword,
                                        List<Role> rolesList, String email, String firstName, String lastName,
                                        UserSource source) {
        try {
            // With encryptPassword false the value is stored exactly as given. The LDAP and OIDC
            // paths store "" this way.
            String encryptedPassword = password;
            if (encryptPassword) {
                encryptedPassword = TYPE + BCrypt.hashpw(password, BCrypt.gensalt());
            }

            UserEntry user = new UserEntry();
            user.setLogin(login);
            user.setPassword(encryptedPassword);
            user.setFirstName(firstName);
            user.setLastName(lastName);
            user.setEmail(email);
            user.setCreatedAt(Instant.now());
            user.setRoles(rolesList);
            user.setSource(source.getId());

            // The entry reaches the map only after the database insert returns. A failure there,
            // or a null source, is logged and returns false. A null id leaves the entry's id
            // unset.
            Long userId = virtServerUserDatabaseService.addUser(user);

            if (userId != null)
            {
                user.setId(userId);
            }
            usersMap.put(login, user);
            return true;
        } catch (Exception e) {
            LOG.error(messages.get("VirtServerUsers.Unexpected.Error.Information", new Object[] {e}));
            LOG.error(messages.get("VirtServerUsers.Unexpected.Error.Save.User"));
            return false;
        }
    }

    /**
     * Adds a new user with a specified login.
     * Returns false if no login specified.
     * @param login - login to be registered
     */
    public synchronized boolean addLdapUser(String login) {
        if (StringUtils.isNullOrEmpty(login)) {
            return false;
        }
        List<Role> defaultRolesList = new ArrayList<>();
        defaultRolesList.add(Role.DEFAULT_USER);
        // LDAP users get DEFAULT_USER and an empty password that is stored unhashed.
        return addUser(login, "", false, defaultRolesList, "", "", "", UserSource.LDAP);
    }

    /**
     * Creates and adds a new user with the specified username, first and last name and roles
     * if such a user does not exist.
     * If the user already exists and has exactly the same roles as in the parameters,
     * then nothing will be done, otherwise its roles and info are updated
     * @param userInfo - user's info
     * @return false if the login is empty or null or the add/update failed, true otherwise
     */
    public synchronized boolean addOrUpdateExistingOidcUser(OIDCUserInfo userInfo) {
        // An existing user goes through the role comparison. A new one is added with an empty
        // unhashed password and the OIDC source.
        if (StringUtils.isNullOrEmpty(userInfo.getLogin())) {
            return false;
        }
        if (findUserByLogin(userInfo.getLogin()) != null) {
            return checkAndEditUserRoles(userInfo.getLogin(), null, userInfo.getFirstName(), userInfo.getLastName(),
                    userInfo.getEmail(), userInfo.getRoles());
        }
        return addUser(userInfo.getLogin(), "", false, userInfo.getRoles(), userInfo.getEmail(),
                userInfo.getFirstName(), userInfo.getLastName(), UserSource.OIDC);
    }

    /**
     * Adds a new user with a specified username and password.
     * Returns false if one of the arguments is empty or null.
     *
     * @param login username of user to be created
     * @param password password of user to be created
     * @return true if the user was successfully added
     *         false otherwise
     */
    public synchronized boolean addUser(String login, String password) {
        // Local users need a non-empty password, which is BCrypt-hashed before it is stored.
        if (StringUtils.isNullOrEmpty(login) || StringUtils.isNullOrEmpty(password)) {
            return false;
        }
        List<Role> defaultRolesList = new ArrayList<>();
        defaultRolesList.add(Role.DEFAULT_USER);
        return addUser(login, password, true, defaultRolesList, "", "", "", UserSource.LOCAL);
    }

    /**
     * Deletes the user with the specified username from the VirtServer database
     * and from the users map
     * @param login - username of the user to be deleted
     * @return true if no exception occurred while deleting
     *              false if some exception occurred
     */
    public synchronized boolean deleteUser(String login) {
        try {
            // The database delete runs first. The cache entry is removed only if that succeeds.
            virtServerUserDatabaseService.deleteUser(login);
            usersMap.remove(login);
            return true;
        } catch (Exception e) {
            LOG.error(messages.get("VirtServerUsers.Unexpected.Error.Information", new Object[] {e}));
            LOG.error(messages.get("VirtServerUsers.Unexpected.Error.Delete.User"));
            return false;
        }
    }

    /**
     * Helper method which converts fields straight out of object in database to UserInformation
     * that can be then accessed by web
     * @param userEntry - object which describes an existing user in database
     * @return new UserInformation object containing all the same field as in database plus
     *                             converted UserSource
     */
    private UserInformation getUserInformation(UserEntry userEntry) {
        UserInformation userInformation = new UserInformation();
        userInformation.setLogin(userEntry.getLogin());
        userInformation.setFirstName(userEntry.getFirstName());
        userInformation.setLastName(userEntry.getLastName());
        userInformation.setEmail(userEntry.getEmail());
        // The stored source id is turned back into a UserSource. Roles are exposed by name only.
        UserSource userSource = UserSource.convert(userEntry.getSource());
        userInformation.setUserSource(userSource);
        List<Role> userRoles = userEntry.getRoles();
        List<String> rolesList = new ArrayList<>();
        for (Role role: userRoles)
        {
            rolesList.add(role.getName());
        }
        userInformation.setRoles(rolesList);
        return userInformation;
    }

    /**
     * Returns the id of user with a specified login
     *
     * @param login username whose id is to be found
     * @return id of user if the login exists in the system, -1 if the login is not correct
     */
    public synchronized long findUserId(String login)
    {
        // Unknown or null logins give INCORRECT_USER_ID (-1).
        if(!usersMap.containsKey(login))
        {
            return INCORRECT_USER_ID;
        }

        UserEntry userEntry = usersMap.get(login);

        return userEntry.getId();
    }

    /**
     * Returns a user with a specified username from the database
     * @param login - username of the user to be received from the database
     * @return UserInformation object with such a user if it exists
     *         null if the user with this username do not exist
     */
    public synchronized UserInformation getWebUserInformation(String login)
    {
        UserInformation result = null;
        if(!usersMap.containsKey(login))
        {
            return result;
        }

        UserEntry userEntry = usersMap.get(login);

        result = getUserInformation(userEntry);

        return result;
    }

    /**
     * Returns a list of all present users
     * @return all the users present in the database in a list
     */
    public synchronized List<UserInformation> getWebUsers() {
        List<UserInformation> results = new ArrayList<UserInformation>();

        // As with the printed list, the result has no fixed order.
        for (Map.Entry<String, UserEntry> userItem : usersMap.entrySet()) {
            UserEntry userEntry = userItem.getValue();
            UserInformation userInformation = getUserInformation(userEntry);
            results.add(userInformation);
        }
        return results;
    }

    /**
     * Returns a user with a specified username if they are present in the users map
     * @param login - username of the user to be returned
     * @return user with the specified username
     */
    public synchronized UserEntry findUserByLogin(String login)
    {
        return usersMap.get(login);
    }

    /**
     * Checks if there is at most one admin among the users
     * @return false if there is more than one admin in the database
     *              and true otherwise
     */
    public synchronized boolean isLastAdmin() {
        int count = 0;
        // Counting stops at the second admin. Zero admins also returns true.
        for (String login : usersMap.keySet()) {
            if (getUserRoles(login).contains(Role.ADMIN)) {
                count++;
            }
            if (count > 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Changes the role for user with a specified username
     * @param login - username of the user whose role needs to be changed
     * @param isAdmin - state which the role needs to change to
     * @return true if such user and role exist
     *                    or if new role is the same as previous
     *              false if some exception occurred
     */
    public synchronized boolean changeRole(String login, boolean isAdmin)
    {
        // The login must exist. This lookup is outside the try, so an unknown login throws
        // NullPointerException instead of returning false. Granting ADMIN to someone who already
        // has it skips the database.
        if(isAdmin && usersMap.get(login).getRoles().contains(Role.ADMIN))
        {
            return true;
        }

        try
        {
            long userId = usersMap.get(login).getId();
            // The cached roles are rebuilt as DEFAULT_USER, plus ADMIN when granted, whatever
            // other roles were held. In the database only the ADMIN link is added or removed.
            List<Role> roles = new ArrayList<>();
            roles.add(Role.DEFAULT_USER);
            if (isAdmin)
            {
                virtServerUserDatabaseService.assignRoleToUser(userId, Role.ADMIN.getId());
                roles.add(Role.ADMIN);
            }
            else
            {
                virtServerUserDatabaseService.unassignRoleFromUser(userId, Role.ADMIN.getId());
            }
            usersMap.get(login).setRoles(roles);
            return true;
        }
        catch (Exception  e) {
            LOG.error(messages.get("VirtServerUsers.Unexpected.Error.Information", new Object[] {e}));
            return false;
        }
    }

    /**
     * Assign a new set of roles for user with a specified username
     * @param login - username of the user whose roles need to be changed
     * @param roles - new set of roles for user
     * @return true if the roles were assigned
     *              false if some exception occurred
     */
    public synchronized boolean assignNewRoles(String login, List<Role> roles) {
        try {
            long userId = usersMap.get(login).getId();
            // All links are removed before the new ones are added. If an assignment throws
            // partway, the cache keeps the old roles while the database holds only those assigned
            // so far.
            virtServerUserDatabaseService.unassignAllRolesFromUser(userId);
            for (Role role : roles) {
                virtServerUserDatabaseService.assignRoleToUser(userId, role.getId());
            }
            usersMap.get(login).setRoles(roles);
            return true;
        } catch (Exception e) {
            LOG.error(messages.get("VirtServerUsers.Unexpected.Error.Information", new Object[] {e}));
            return false;
        }
    }

    /**
     * Updates user with a specified username with their new credential info
     * @param login - username of the user whose info needs to be updated
     * @param password - new password for the user
     * @param firstName - new first name for the user
     * @param lastName - new last name for the user
     * @param email - new email for the user
     * @return
     *              true if update was successful
     *              false if some exception occurred while updating the credentials
     */
    public synchronized boolean updateUserInfo(String login, String password, String firstName, String lastName, String email)
    {
        try
        {
            // An unknown login yields null here. The resulting NullPointerException is caught and
            // reported as false.
            UserEntry user = usersMap.get(login);
            String encryptedPassword;
            // A null argument means "keep the current value". A null password keeps the stored
            // hash as it is. A non-null one is hashed with a fresh salt and given the BCRYPT:
            // prefix.
            if (password == null)
            {
                encryptedPassword = user.getPassword();
            }
            else
            {
                encryptedPassword = TYPE + BCrypt.hashpw(password, BCrypt.gensalt());
            }

            if (firstName == null)
            {
                firstName = user.getFirstName();
            }

            if (lastName == null)
            {
                lastName = user.getLastName();
            }

            if (email == null)
            {
                email = user.getEmail();
            }

            // The cached entry changes before the database write. If updateUser throws, the cache
            // keeps the new values and false is returned.
            user.setFirstName(firstName);
            user.setLastName(lastName);
            user.setEmail(email);
            user.setPassword(encryptedPassword);
            usersMap.put(login, user);

            virtServerUserDatabaseService.updateUser(login, encryptedPassword, firstName, lastName, email);
            return true;
        } catch (Exception e) {
            LOG.error(messages.get("VirtServerUsers.Unexpected.Error.Information", new Object[] {e}));
            return false;
        }
    }

    /**
     * Executes the basic operation of editing user's credentials
     * @param login - username
     * @param password - password
     * @param firstName - first name
     * @param lastName - last name
     * @param email - email
     * @param isAdmin - should user be given admin credentials
     * @return
     *              true if user with specified username exists
     *              false if some exception occurred
     */
    public synchronized boolean editUser(
            String login, String password, String firstName, String lastName, String email, Boolean isAdmin) {
        // A null isAdmin leaves roles untouched. The role change runs first, and when it fails the
        // short-circuit skips the info update.
        boolean changeRole = isAdmin == null || changeRole(login, isAdmin);
        return (changeRole && updateUserInfo(login, password, firstName, lastName, email));
    }

    /**
     * Compares user's roles in the database and roles from the user parameters
     * If they match, the operation is considered as successful (but without any actual database changes)
     * otherwise it prepares new roles assignment based on roles from parameters
     * and executes the regular update operations
     * @param login - username
     * @param password - password
     * @param firstName - first name
     * @param lastName - last name
     * @param email - email
     * @param roles - set of user's actual roles
     * @return
     *              true if user with specified username exists
     *              false if some exception occurred
     */
    public synchronized boolean checkAndEditUserRoles(
            String login, String password, String firstName, String lastName, String email, List<Role> roles) {
        List<Role> userRoles = getUserRoles(login);
        // Mutual containsAll compares the roles as sets, ignoring order and duplicates. When they
        // are equal, true is returned and the name, email and password are left unchanged.
        if (userRoles.containsAll(roles) && roles.containsAll(userRoles)) {
            return true;
        }
        return (assignNewRoles(login, roles) && updateUserInfo(login, password, firstName, lastName, email));
    }

    /**
     * Map of all present system users keyed by login
     * Lookups by login are case-insensitive through a lower-cased copy of the map
     */
    protected static class CaseInsensitiveMap extends HashMap< String, UserEntry> {
        /**
         * Lower-cased login to entry. The inherited HashMap keeps each login in the case it was
         * first stored, for keySet and entrySet iteration, while every lookup goes through this
         * copy. The two must always hold the same logins.
         */
        Map<String, UserEntry> copy = new HashMap<String, UserEntry>();

        @Override
        public UserEntry put(String key, UserEntry value) {
            // A login already present under another casing keeps its original key. With "Alice"
            // stored, put("ALICE", u) replaces the value under "Alice" and adds no second key.
            if (copy.containsKey(key.toLowerCase())) {
                copy.put(key.toLowerCase(), value);
                for (String mapLogin: super.keySet()) {
                    if (mapLogin.equalsIgnoreCase(key))
                    {
                        return super.put(mapLogin, value);
                    }
                }
                return null;
            }
            copy.put(key.toLowerCase(), value);
            return super.put(key, value);
        }

        @Override
        public void putAll(Map<? extends String, ? extends UserEntry> map) {
            super.putAll(map);
            // The argument must not hold two logins that differ only by case. Collectors.toMap
            // throws IllegalStateException on such a duplicate, and by then the superclass already
            // holds both keys.
            copy.putAll(map.keySet().stream().collect(Collectors.toMap(String::toLowerCase, map::get)));
        }

        /**
         * This overloads containsKey(Object) rather than overriding it. The String overload
         * applies only through a CaseInsensitiveMap reference; through a plain Map reference the
         * inherited case-sensitive lookup runs.
         */
        public boolean containsKey(String key) {
            if (null == key) {
                return false;
            }
            return copy.containsKey(key.toLowerCase());
        }

        /**
         * Unlike containsKey, a null key here throws NullPointerException from toLowerCase.
         */
        public UserEntry get(String key) {
            return copy.get(key.toLowerCase());
        }

        public UserEntry remove(String key) {
            copy.remove(key.toLowerCase());
            // The loop finds the stored casing, so remove("ALICE") drops the "Alice" key.
            for (String mapLogin : super.keySet()) {
                if (mapLogin.equalsIgnoreCase(key)) {
                    return super.remove(mapLogin);
                }
            }
            return null;
        }
    }

}

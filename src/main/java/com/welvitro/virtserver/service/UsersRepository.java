/*
 * Maps stored user rows to the API User model and runs user creation, editing and deletion in
 * database transactions, keeping the ADMIN role assignment in step with the admin flag. Reads
 * return users without their password; only the edit path loads the stored hash so that an update
 * can write it back.
 */
package com.welvitro.virtserver.service;

import com.google.inject.name.Named;
import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.db.dao.UserDAO;
import com.welvitro.virtserver.db.model.UserEntry;
import com.welvitro.virtserver.db.users.UserSource;
import com.welvitro.virtserver.gen.resource.published.model.User;

import jakarta.inject.Inject;

import java.time.Instant;
import java.util.List;
import java.util.stream.Collectors;

import org.jdbi.v3.core.Handle;
import org.jdbi.v3.core.Jdbi;

public class UsersRepository {
    private final UserDAO userDAO;
    private final Jdbi dbi;

    @Inject
    public UsersRepository(UserDAO userDAO, @Named("svp-db") Jdbi dbi) {
        this.userDAO = userDAO;
        this.dbi = dbi;
    }

    /**
     * True only when the user holds ADMIN and exactly one admin exists in total.
     */
    public boolean isLastAdmin(String userName) {
        return getUser(userName).isAdmin() && userDAO.getNumberOfAdmins() == 1;
    }

    /**
     * Partial update: each field is replaced only when its set-flag is on, and otherwise the
     * stored value is kept. Returns null for an unknown login, else the merged user, including its
     * password hash.
     */
    public User editUser(String userName, User user) {
        return dbi.inTransaction((Handle handle) -> {
            // Loaded with its password so updateUser writes the stored hash back unless a new
            // (already hashed) password was sent; the user name is not editable here.
            User editedUser = getOriginalUser(userName);

            if (editedUser == null) {
                return null;
            }

            editedUser.setAdmin(user.isAdminSet() ? user.isAdmin() : editedUser.isAdmin());
            editedUser.setEmail(user.isEmailSet() ? user.getEmail() : editedUser.getEmail());
            editedUser.setFirstName(user.isFirstNameSet() ? user.getFirstName() : editedUser.getFirstName());
            editedUser.setLastName(user.isLastNameSet() ? user.getLastName() : editedUser.getLastName());
            editedUser.setPassword(user.isPasswordSet() ? user.getPassword() : editedUser.getPassword());

            userDAO.updateUser(
                    editedUser.getUserName(),
                    editedUser.getPassword(),
                    editedUser.getFirstName(),
                    editedUser.getLastName(),
                    editedUser.getEmail()
            );

            // Role rows change only when the admin flag was sent: true assigns ADMIN, while false
            // or null removes it.
            if (user.isAdminSet()) {
                if (Boolean.TRUE.equals(user.isAdmin())) {
                    userDAO.assignRoleToUser(editedUser.getUserId(), Role.ADMIN.getId());
                } else {
                    userDAO.unassignRoleFromUser(editedUser.getUserId(), Role.ADMIN.getId());
                }
            }

            return editedUser;
        });
    }

    /**
     * The user is read by login first because role removal needs the numeric id.
     */
    public void deleteUser(String login) {
        dbi.inTransaction((Handle handle) -> {
            User user = getUser(login);
            userDAO.deleteUser(login);
            userDAO.unassignAllRoles(user.getUserId());
            return null;
        });
    }

    /**
     * Each new user is saved with the current time and the LOCAL source and always gets
     * DEFAULT_USER, plus ADMIN when admin is true. The password is stored exactly as given.
     */
    public long addUser(final User user) {
        return dbi.inTransaction((Handle handle) -> {
            long userId = userDAO.saveUser(
                    user.getUserName(),
                    user.getPassword(),
                    user.getFirstName(),
                    user.getLastName(),
                    user.getEmail(),
                    Instant.now(),
                    UserSource.LOCAL.getId()
            );
            userDAO.assignRoleToUser(userId, Role.DEFAULT_USER.getId());

            if (Boolean.TRUE.equals(user.isAdmin())) {
                userDAO.assignRoleToUser(userId, Role.ADMIN.getId());
            }
            return userId;
        });
    }

    /**
     * Returns null when no user has this login.
     */
    public User getUser(final String userLogin) {
        return userDAO
                .findUserByLogin(userLogin)
                .map(this::translateFromDbObjectWithoutPassword)
                .orElse(null);
    }

    public List<User> getUsers() {
        return userDAO
                .getAllUsers()
                .stream()
                .map(this::translateFromDbObjectWithoutPassword)
                .collect(Collectors.toList());
    }

    private User getOriginalUser(final String userLogin) {
        return userDAO
                .findUserByLogin(userLogin)
                .map(this::translateFromDbObjectWithPassword)
                .orElse(null);
    }

    private User translateFromDbObjectWithPassword(UserEntry userEntry) {
        return translateFromDbObjectWithoutPassword(userEntry).password(userEntry.getPassword());
    }

    /**
     * The admin flag is derived from whether the entry's roles contain ADMIN.
     */
    private User translateFromDbObjectWithoutPassword(UserEntry userEntry) {
        return new User()
                .userId(userEntry.getId())
                .email(userEntry.getEmail())
                .userName(userEntry.getLogin())
                .firstName(userEntry.getFirstName())
                .lastName(userEntry.getLastName())
                .admin(userEntry.getRoles().contains(Role.ADMIN));
    }
}

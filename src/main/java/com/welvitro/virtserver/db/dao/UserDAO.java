/*
 * Persists users and their roles across the users table and the user_role_map join table with Jdbi
 * SQL Object methods. saveUserAndRole inserts the user and then one map row per role in a single
 * transaction. The reads inner-join users to their role rows, so a user comes back once per role.
 * UserRoleMapper maps each row, and UserReducer merges rows sharing an id into one entry that
 * holds every role. Users with no role rows are not returned by these join queries.
 */
package com.welvitro.virtserver.db.dao;

import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.db.model.UserEntry;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.result.LinkedHashMapRowReducer;
import org.jdbi.v3.core.result.RowView;
import org.jdbi.v3.core.statement.StatementContext;
import org.jdbi.v3.core.statement.UnableToExecuteStatementException;
import org.jdbi.v3.sqlobject.config.RegisterRowMapper;
import org.jdbi.v3.sqlobject.customizer.Bind;
import org.jdbi.v3.sqlobject.statement.GetGeneratedKeys;
import org.jdbi.v3.sqlobject.statement.SqlQuery;
import org.jdbi.v3.sqlobject.statement.SqlUpdate;
import org.jdbi.v3.sqlobject.statement.UseRowReducer;
import org.jdbi.v3.sqlobject.transaction.Transaction;

public interface UserDAO {

    /**
     * Used as the bind name for the source parameter of saveUser.
     */
    String SOURCE_COLUMN_NAME = "source";


    /**
     * Returns the generated key, which saveUserAndRole then uses as the user id for the role map
     * rows.
     */
    @SqlUpdate(
            "insert into users (login, password, first_name, last_name, email, created_at, source) " +
                    "values (:login, :password, :first_name, :last_name, :email, :created_at, :source)"
    )
    @GetGeneratedKeys
    long saveUser(@Bind("login") String login, @Bind("password") String password,
                  @Bind("first_name") String first_name, @Bind("last_name") String last_name,
                  @Bind("email") String email, @Bind("created_at") Instant createdAt,
                  @Bind(SOURCE_COLUMN_NAME) Long source);

    @SqlUpdate("insert into user_role_map (user_id, role_id) values (:user_id, :role_id)")
    void saveUserRoleRelation(@Bind("user_id") long userId, @Bind("role_id") long roleID);

    @Transaction
    default long saveUserAndRole(UserEntry user) throws UnableToExecuteStatementException {
        long userId = saveUser(user.getLogin(), user.getPassword(), user.getFirstName(), user.getLastName(),
                user.getEmail(), user.getCreatedAt(), user.getSource());
        // An empty role list saves a user with no map rows, and the inner-join reads will then not
        // find that user; a null list throws in the loop inside the transaction.
        List<Role> userRoles = user.getRoles();
        for (Role role : userRoles) {
            saveUserRoleRelation(userId, role.getId());
        }
        return userId;
    }

    /**
     * Runs the same insert as saveUserRoleRelation, used here to add one role to an existing user.
     */
    @SqlUpdate("insert into user_role_map (user_id, role_id) values (:user_id, :role_id)")
    void assignRoleToUser(@Bind("user_id") long userId, @Bind("role_id") long roleID);

    @SqlUpdate("delete from user_role_map where user_id = :user_id and role_id = :role_id")
    void unassignRoleFromUser(@Bind("user_id") long userId, @Bind("role_id") long roleID);

    @SqlUpdate("delete from user_role_map where user_id = :user_id")
    void unassignAllRoles(@Bind("user_id") long userId);

    /**
     * Because of the inner join, a user without role rows yields an empty Optional; select *
     * brings in the map columns, including role_id, which the reducer reads.
     */
    @SqlQuery("select * from users join user_role_map as user_role on users.id = user_role.user_id where users.LOGIN = :login")
    @RegisterRowMapper(UserRoleMapper.class)
    @UseRowReducer(UserReducer.class)
    Optional<UserEntry> findUserByLogin(@Bind("login") String login);

    @SqlUpdate("update users set password = :password where login = :login")
    void updateUserPassword(@Bind("login") String login, @Bind("password") String password);

    @SqlUpdate(
            "update users set password = :password, first_name = :first_name, last_name = :last_name, email = :email " +
                    "where login = :login")
    void updateUser(@Bind("login") String login, @Bind("password") String password,
                    @Bind("first_name") String first_name, @Bind("last_name") String last_name,
                    @Bind("email") String email);

    /**
     * Only the users row is deleted by this statement; user_role_map rows are left untouched here.
     */
    @SqlUpdate("delete from users where login = :login")
    void  deleteUser(@Bind("login") String login);

    /**
     * Returns each user once, in the order their first row arrives, with all role ids merged by
     * UserReducer.
     */
    @RegisterRowMapper(UserRoleMapper.class)
    @UseRowReducer(UserReducer.class)
    @SqlQuery("select users.id, users.login, users.password, users.first_name, users.last_name, " +
            "users.email, users.created_at, users.source, user_role.role_id from users as users " +
            "join user_role_map as user_role on users.id = user_role.user_id")
    List<UserEntry> getAllUsers();

    /**
     * Empty when no user has that login.
     */
    @SqlQuery("select id from users where login = :login")
    Optional<Integer> getUserIdFromLogin(@Bind("login") String login);

    /**
     * Counts map rows with role_id 1 joined to a user; a user is counted once per matching map
     * row.
     */
    @SqlQuery("select count(*) from users as users join user_role_map as user_role on users.id = user_role.user_id where user_role.role_id = 1")
    int getNumberOfAdmins();

    class UserRoleMapper implements RowMapper<UserEntry> {

        @Override
        public UserEntry map(ResultSet resultSet, StatementContext statementContext) throws SQLException {
            // The roles list is replaced only when the new entry's list is null or empty, and then
            // it holds just this row's role.
            UserEntry userEntry = new UserEntry();
            userEntry.setId(resultSet.getLong("id"));
            userEntry.setLogin(resultSet.getString("login"));
            userEntry.setPassword(resultSet.getString("password"));
            userEntry.setFirstName(resultSet.getString("first_name"));
            userEntry.setLastName(resultSet.getString("last_name"));
            userEntry.setEmail(resultSet.getString("email"));

            // getTimestamp returns null for a SQL NULL, so a null created_at throws
            // NullPointerException here.
            userEntry.setCreatedAt(resultSet.getTimestamp("created_at").toInstant());
            // getLong returns 0 for a SQL NULL, so a missing source is stored in the entry as 0.
            userEntry.setSource(resultSet.getLong("source"));
            if (userEntry.getRoles() == null || userEntry.getRoles().isEmpty()) {
                userEntry.setRoles(new ArrayList<>());

                long roleId = resultSet.getLong("role_id");
                Role role = Role.getRole(roleId);
                userEntry.getRoles().add(role);
            }

            return userEntry;
        }

    }

    /**
     * Groups joined rows by user id and keeps first-seen order. The first row for an id is mapped
     * to the entry, and each row's role_id not already in that entry's roles is then appended.
     */
    class UserReducer implements LinkedHashMapRowReducer<Integer, UserEntry> {

        @Override
        public void accumulate(Map<Integer, UserEntry> map, RowView rowView) {
            // Only the first row for an id is mapped; later rows for that id reuse that entry, so
            // rows (id 5, role 1) and (id 5, role 2) give one entry holding both roles.
            UserEntry userEntry = map.computeIfAbsent(rowView.getColumn("id", Integer.class),
                    id -> rowView.getRow(UserEntry.class));
            // The role id is read as Integer and widened to long for Role.getRole.
            long roleId = Long.valueOf(rowView.getColumn("role_id", Integer.class));
            Role role = Role.getRole(roleId);

            if (null == userEntry.getRoles())
                userEntry.setRoles(new ArrayList<>());
            // The mapper has already added the first row's role, and this check keeps it from
            // being added a second time.
            if (!userEntry.getRoles().contains(role))
                userEntry.getRoles().add(role);

        }

    }

}

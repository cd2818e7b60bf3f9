/*
 * Interface for Jdbi over user groups, their user memberships and deployment assignments. The
 * group reads join groups to users and deployments, map each row's id and name with GroupsMapper,
 * and let GroupsReducer fold the repeated rows into one GroupInfo per group. Those objects carry
 * deduplicated login and deployment lists. The remaining methods insert, delete and run exists
 * checks against the three tables.
 */
package com.welvitro.virtserver.db.dao;

import com.welvitro.virtserver.gen.resource.model.v3.GroupInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.result.LinkedHashMapRowReducer;
import org.jdbi.v3.core.result.RowView;
import org.jdbi.v3.core.statement.StatementContext;
import org.jdbi.v3.sqlobject.config.RegisterRowMapper;
import org.jdbi.v3.sqlobject.customizer.Bind;
import org.jdbi.v3.sqlobject.customizer.BindList;
import org.jdbi.v3.sqlobject.statement.GetGeneratedKeys;
import org.jdbi.v3.sqlobject.statement.SqlBatch;
import org.jdbi.v3.sqlobject.statement.SqlQuery;
import org.jdbi.v3.sqlobject.statement.SqlUpdate;
import org.jdbi.v3.sqlobject.statement.UseRowReducer;

public interface GroupDAO {
    /**
     * The left joins produce one row per user and deployment pair. For example, a group with 2
     * users and 3 deployments yields 6 rows. A group with no users or deployments still appears
     * once, with null login and deployment_id.
     */
    String GET_GROUP_INFO_QUERY = "select " +
                    "user_groups.id, " +
                    "user_groups.name, " +
                    "users.login, " +
                    "deployment.id as deployment_id " +
            "from user_groups " +
            "left join user_groups_users on user_groups_users.group_id = user_groups.id " +
            "left join users on user_groups_users.user_id = users.id " +
            "left join deployment on user_groups.id = deployment.group_id ";

    /**
     * Returns empty when no group has this id, because the left joins keep any existing group's
     * row.
     */
    @SqlQuery(GET_GROUP_INFO_QUERY + "where user_groups.id = :id")
    @RegisterRowMapper(GroupsMapper.class)
    @UseRowReducer(GroupsReducer.class)
    Optional<GroupInfo> getGroup(@Bind("id") int id);

    @SqlQuery(GET_GROUP_INFO_QUERY)
    @RegisterRowMapper(GroupsMapper.class)
    @UseRowReducer(GroupsReducer.class)
    List<GroupInfo> getGroups();

    @SqlQuery(GET_GROUP_INFO_QUERY + "where deployment.id in(<deployment_ids>)")
    @RegisterRowMapper(GroupsMapper.class)
    @UseRowReducer(GroupsReducer.class)
    List<GroupInfo> getGroupsForDeployments(@BindList("deployment_ids") List<Integer> deploymentIds);

    /**
     * Returns the generated id of the new group.
     */
    @SqlUpdate("insert into user_groups (name) values (:name)")
    @GetGeneratedKeys
    int saveGroup(@Bind("name") String name);

    @SqlUpdate("delete from user_groups where id = :id")
    int deleteGroup(@Bind("id") int id);

    @SqlUpdate("insert into user_groups_users (user_id, group_id) values (:user_id, :group_id)")
    int addUserToGroup(@Bind("user_id") int user_id, @Bind("group_id") int group_id);

    /**
     * Runs one insert per user id, each with the same group_id.
     */
    @SqlBatch("insert into user_groups_users (user_id, group_id) values (:user_id, :group_id)")
    void addUsersToGroup(@Bind("user_id") Collection<Integer> users_ids, @Bind("group_id") int group_id);

    /**
     * Removes each listed user from the one group as a batch.
     */
    @SqlBatch("delete from user_groups_users where user_id = :user_id and group_id = :group_id")
    void removeUsersFromGroup(@Bind("user_id") Collection<Integer> users_ids, @Bind("group_id") int group_id);

    @SqlUpdate("update user_groups set name = :name where id = :id")
    void updateName(@Bind("id") int id, @Bind("name") String name);

    @SqlUpdate("update deployment set group_id = :group_id where id = :deployment_id")
    void addDeploymentToGroup(@Bind("deployment_id") int deployment_id, @Bind("group_id") int group_id);

    /**
     * Clears the group link instead of deleting the deployment row.
     */
    @SqlUpdate("update deployment set group_id = null where id = :deployment_id")
    void removeDeploymentFromGroup(@Bind("deployment_id") int deployment_id);

    @SqlQuery("select exists(select 1 from user_groups where id = :id)")
    boolean groupExists(@Bind("id") int id);

    @SqlQuery("select exists(select 1 from deployment where id = :deployment_id)")
    boolean deploymentExists(@Bind("deployment_id") int deployment_id);

    @SqlQuery("select exists(select 1 from user_groups where name = :name)")
    boolean groupWithNameExists(@Bind("name") String name);

    @SqlQuery("select exists(select 1 from user_groups_users where user_id = :user_id and group_id = :group_id)")
    boolean userInGroupExists(@Bind("user_id") int user_id, @Bind("group_id") int group_id);

    @SqlQuery("select exists(select 1 from deployment where id = :deployment_id and group_id is not null)")
    boolean deploymentGrouped(@Bind("deployment_id") int deployment_id);

    @SqlQuery("select exists(select 1 from deployment where id = :deployment_id and group_id = :group_id)")
    boolean deploymentGrouped(@Bind("deployment_id") int deployment_id, @Bind("group_id") int group_id);

    @SqlQuery("select name from user_groups where id = :group_id")
    String getGroupName(@Bind("group_id") int group_id);

    /**
     * Sets only id and name. The reducer fills the users and deployments lists.
     */
    class GroupsMapper implements RowMapper<GroupInfo> {
        @Override
        public GroupInfo map(ResultSet rs, StatementContext ctx) throws SQLException {
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.setId(rs.getInt("id"));
            groupInfo.setName(rs.getString("name"));
            return groupInfo;
        }
    }

    /**
     * The linked map keeps groups in the order their first row arrives. The two sets remember, per
     * group id, the logins and deployment ids already added, because the joins repeat each of them
     * across rows.
     */
    class GroupsReducer implements LinkedHashMapRowReducer<Integer, GroupInfo> {
        private final Map<Integer, Set<String>> groupsToUsersMap = new HashMap<>();
        private final Map<Integer, Set<Integer>> groupsToDeploymentsMap = new HashMap<>();

        @Override
        public void accumulate(Map<Integer, GroupInfo> map, RowView rowView) {
            // The first row for a group id creates its GroupInfo through the registered
            // GroupsMapper. Later rows reuse that object.
            GroupInfo groupInfo = map.computeIfAbsent(
                    rowView.getColumn("id", Integer.class),
                    id -> rowView.getRow(GroupInfo.class));

            Set<String> users = groupsToUsersMap.computeIfAbsent(groupInfo.getId(), key -> new HashSet<>());
            Set<Integer> deployments = groupsToDeploymentsMap.computeIfAbsent(groupInfo.getId(), key -> new HashSet<>());

            String login = rowView.getColumn("login", String.class);
            // Starting the list before the null check lets a group without users end up with an
            // empty list instead of null.
            if(null == groupInfo.getUsers()) {
                groupInfo.setUsers(new ArrayList<>());
            }
            // Skips the null login from a group with no users and any login already seen. Example:
            // rows (alice, 1), (alice, 2) add alice once.
            if (login != null && !users.contains(login)) {
                groupInfo.getUsers().add(login);
                users.add(login);
            }

            // Read as a boxed Integer so that a left-joined missing deployment arrives as null.
            Integer deployment = rowView.getColumn("deployment_id", Integer.class);
            if(null == groupInfo.getDeployments()) {
                groupInfo.setDeployments(new ArrayList<>());
            }
            // Adds each deployment id once, in first-seen order. Nulls from groups without
            // deployments are skipped.
            if (deployment != null && !deployments.contains(deployment)) {
                groupInfo.getDeployments().add(deployment);
                deployments.add(deployment);
            }
        }
    }
}

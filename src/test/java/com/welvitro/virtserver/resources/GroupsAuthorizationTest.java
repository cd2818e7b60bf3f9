/*
 * Checks group-based access to deployments end to end. A group is saved, one user joins it, and
 * one of two deployments inserted as ADMIN is attached to it. The stored group is read back, then
 * GroupsAuthorization is asked about each user. The assertions fix three rules: a grouped
 * deployment is reachable only by members and the admin, an ungrouped one by anyone, and a list of
 * ids is refused when any id in it is refused.
 */
package com.welvitro.virtserver.resources;

import static com.welvitro.virtserver.resources.VirtServerTestWiring.ADMIN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Injector;
import com.welvitro.virtserver.db.dao.DeploymentDAO;
import com.welvitro.virtserver.db.dao.GroupDAO;
import com.welvitro.virtserver.db.users.VirtServerUsers;
import com.welvitro.virtserver.gen.resource.model.v3.GroupInfo;
import com.welvitro.virtserver.resources.utils.GroupsAuthorization;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Groups and the access rule on grouped deployments: members and admins only; ungrouped
 * deployments are open to every user.
 */
class GroupsAuthorizationTest {
    @Test
    void onlyMembersAndAdminsReachGroupedDeployments() throws Exception {
        Injector injector = VirtServerTestWiring.injector();
        GroupDAO groups = injector.getInstance(GroupDAO.class);
        DeploymentDAO deployments = injector.getInstance(DeploymentDAO.class);
        VirtServerUsers users = VirtServerUsers.getInstance();
        users.addUser("gina", "Secret1");
        users.addUser("hank", "Secret1");

        int groupId = groups.saveGroup("team-a");
        // The cast is needed because findUserId returns a long while the group DAO takes an int
        // id.
        groups.addUserToGroup((int) users.findUserId("gina"), groupId);
        int grouped = deployments.insert("virt-a", "application/zip", ADMIN, null);
        int open = deployments.insert("virt-b", "application/zip", ADMIN, null);
        groups.addDeploymentToGroup(grouped, groupId);

        GroupInfo group = groups.getGroup(groupId).orElseThrow();
        assertEquals(List.of("gina"), group.getUsers());
        assertEquals(List.of(grouped), group.getDeployments());

        GroupsAuthorization authorization = injector.getInstance(GroupsAuthorization.class);
        // The member and ADMIN pass for the grouped deployment, the non-member is refused, and the
        // same non-member passes for the ungrouped one.
        assertTrue(authorization.isUserAuthorized(String.valueOf(grouped), "gina"));
        assertFalse(authorization.isUserAuthorized(String.valueOf(grouped), "hank"));
        assertTrue(authorization.isUserAuthorized(String.valueOf(grouped), ADMIN));
        assertTrue(authorization.isUserAuthorized(String.valueOf(open), "hank"));
        // The list is judged as a whole: the open id alone would pass for the non-member, but the
        // grouped id in the same list makes the answer false.
        assertFalse(authorization.isUserAuthorized(List.of(String.valueOf(open), String.valueOf(grouped)), "hank"));

        // Deleting the group releases its deployment, so the non-member refused above is now let
        // in.
        groups.deleteGroup(groupId);
        assertTrue(authorization.isUserAuthorized(String.valueOf(grouped), "hank"));
    }
}

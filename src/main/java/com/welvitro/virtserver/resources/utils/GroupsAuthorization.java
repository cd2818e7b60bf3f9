package com.welvitro.virtserver.resources.utils;

import com.google.inject.Inject;
import com.welvitro.virtserver.db.dao.GroupDAO;
import com.welvitro.virtserver.db.users.VirtServerUsers;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

/**
 * Checks only group membership; authentication must already have happened.
 */
public class GroupsAuthorization {

    private final GroupDAO groupDao;

    private final VirtServerUsers virtServerUsers;

    @Inject
    public GroupsAuthorization(GroupDAO groupDao, VirtServerUsers virtServerUsers) {
        this.groupDao = groupDao;
        this.virtServerUsers = virtServerUsers;
    }


    /**
     * Checks if the user identified by {@code userId} is authorized for deployment with id {@code deploymentID}.
     * This method does not authenticate users, that is expected to happen before evaluation its authorization
     *
     * @param deploymentID the deployment id
     * @param userId id of the user trying to access the deployment
     * @return {@code true} if the user is authorized; {@code false} otherwise
     */
    public boolean isUserAuthorized(String deploymentID, String userId){
        return isUserAuthorized(List.of(deploymentID), userId);
    }

    /**
     * Checks if the user identified by {@code userId} is authorized for all the deployments specified in {@code deploymentIDs}.
     * This method does not authenticate users, that is expected to happen before evaluation its authorization
     *
     * @param deploymentIDs list of the involved deployments
     * @param userId Id of the user aimed to be authorized
     * @return {@code true} if the user is authorized for each deployment; {@code false} otherwise
     */
    public boolean isUserAuthorized(List<String> deploymentIDs, String userId){

        // An empty ID list is authorized straight away, before the admin check or any database
        // lookup.
        if (deploymentIDs.isEmpty()){
            return true;
        }

        // Admins bypass group membership entirely.
        if (virtServerUsers.isAdmin(userId)){
            return true;
        }

        // Each ID must parse as an integer, otherwise NumberFormatException propagates. Every
        // group returned must list the user, and a group with null or empty users denies access.
        // An empty lookup result yields true.
        return groupDao.getGroupsForDeployments(
                deploymentIDs.stream().map(Integer::parseInt)
                        .collect(Collectors.toList())
                ).stream()
                        .allMatch(groupInfo -> CollectionUtils.isNotEmpty(groupInfo.getUsers()) && groupInfo.getUsers().contains(userId));
    }
}

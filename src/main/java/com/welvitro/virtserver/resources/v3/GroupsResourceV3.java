/*
 * REST endpoints under /api/v3/groups for creating, listing, reading, updating and deleting
 * groups, and for adding a deployment to or removing one from a group. Create and update check the
 * request fields first, then run their multi-step writes inside dbi.inTransaction, where helpers
 * throw NotFoundException for unknown user logins or deployment ids. Update treats a null field in
 * the body as "keep the stored value": it writes list differences between stored and requested
 * users and deployments, then fills null fields from the stored group for the response. The two
 * deployment endpoints check login, group, membership (admins skip this) and deployment in that
 * order, then post an audit message.
 */
package com.welvitro.virtserver.resources.v3;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.welvitro.ready.core.EventBus;
import com.welvitro.virtserver.db.Role;
import com.welvitro.virtserver.db.dao.DeploymentDAO;
import com.welvitro.virtserver.db.dao.GroupDAO;
import com.welvitro.virtserver.db.dao.UserDAO;
import com.welvitro.virtserver.db.users.VirtServerUsers;
import com.welvitro.virtserver.gen.resource.api.v3.GroupsApi;
import com.welvitro.virtserver.gen.resource.model.v3.DeploymentReference;
import com.welvitro.virtserver.gen.resource.model.v3.GroupInfo;
import com.welvitro.virtserver.resources.SvpServerResponse;
import com.welvitro.virtserver.resources.json.JsonOutput;
import com.welvitro.virtserver.resources.model.Audit;
import com.welvitro.virtserver.resources.model.VirtServerAuditMessage;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;

import io.swagger.v3.oas.annotations.parameters.RequestBody;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jdbi.v3.core.Jdbi;
import org.jetbrains.annotations.NotNull;

@Path("/api/v3/groups")
public class GroupsResourceV3 extends GroupsApi {

  /**
   * Limit in String.length() units, enforced by both addGroup and updateGroup.
   */
  private static final int GROUP_NAME_MAX_LENGTH = 255;
  private static final String GROUP_DOES_NOT_EXIST_MESSAGE = "Group does not exist";
  private static final String GROUP_NAME_TO_LONG_MESSAGE = String.format("Group name can not be longer than %s characters", GROUP_NAME_MAX_LENGTH);
  private static final String GROUP_NAME_NOT_EMPTY_MESSAGE = "Group name must contain at least one none-whitespace character";
  private static final String GROUP_NAME_ALREADY_EXISTS_MESSAGE = "There is already a group with that name";
  /**
   * Format template whose %s receives a List's toString, so ids 4 and 9 read "Deployments [4, 9]
   * does not exist".
   */
  private static final String DEPLOYMENTS_DOES_NOT_EXIST_MESSAGE = "Deployments %s does not exist";
  private final GroupDAO groupDAO;
  private final UserDAO userDAO;
  private final DeploymentDAO deploymentDAO;
  private final VirtServerUsers virtServerUsers;
  /**
   * Used only through inTransaction to group several DAO calls. The handle passed to each lambda
   * is never used directly.
   */
  private final Jdbi dbi;
  private final DeploymentService deploymentService;


  @Inject
  public GroupsResourceV3(final GroupDAO groupDAO, final UserDAO userDAO, final DeploymentDAO deploymentDao,
        final VirtServerUsers virtServerUsers, @Named("svp-db") final Jdbi dbi, final DeploymentService deploymentService) {
    this.groupDAO = groupDAO;
    this.userDAO = userDAO;
    this.deploymentDAO = deploymentDao;
    this.virtServerUsers = virtServerUsers;
    this.dbi = dbi;
    this.deploymentService = deploymentService;
  }

  @Override
  @RequiresAuthentication
  @AllowedUsers(value = Role.ADMIN)
  @POST
  public Response addGroup(GroupInfo groupInfo, @Context SecurityContext securityContext, @Context HttpServletRequest request) {
    // Ids are assigned by groupDAO.saveGroup, so a client-supplied id is rejected.
    if (groupInfo.getId() != null) {
      return SvpServerResponse.respond(Response.Status.BAD_REQUEST.getStatusCode(), "Id should not be present when creating a new group");
    }

    // The null test must come first, or isBlank would throw. A name made only of whitespace counts
    // as empty.
    if (groupInfo.getName() == null || groupInfo.getName().isBlank()) {
      return SvpServerResponse.respond(Response.Status.BAD_REQUEST.getStatusCode(), GROUP_NAME_NOT_EMPTY_MESSAGE);
    }

    if (groupInfo.getName().length() > GROUP_NAME_MAX_LENGTH) {
      return SvpServerResponse.respond(Response.Status.BAD_REQUEST.getStatusCode(), GROUP_NAME_TO_LONG_MESSAGE);
    }

    // Uniqueness is checked here, before the transaction starts.
    if (groupDAO.groupWithNameExists(groupInfo.getName())) {
      return SvpServerResponse.respond(Response.Status.BAD_REQUEST.getStatusCode(), GROUP_NAME_ALREADY_EXISTS_MESSAGE);
    }

    // An unknown user or deployment makes the transaction lambda throw NotFoundException, so Jdbi
    // rolls the work back and no response is built here.
    int groupId = saveGroupWithUsersAndDeployments(groupInfo);
    // The response echoes the request body with the new id added.
    groupInfo.setId(groupId);

    return SvpServerResponse.jsonOK(JsonOutput.output(groupInfo), Response.Status.OK.getStatusCode());
  }

  @RequiresAuthentication
  @Override
  @GET
  public Response getGroups(@Context SecurityContext securityContext, @Context HttpServletRequest request) {
    List<GroupInfo> groupInfos = groupDAO.getGroups();
    return SvpServerResponse.jsonOK(JsonOutput.output(groupInfos), Response.Status.OK.getStatusCode());
  }

  @Override
  @RequiresAuthentication
  @GET
  @Path("/{groupId}")
  public Response getGroup(@PathParam("groupId") Integer groupId, @Context SecurityContext securityContext, @Context HttpServletRequest request) {
    // An absent group maps to a bare 404 with no message body.
    return groupDAO.getGroup(groupId).map(groupInfo -> SvpServerResponse.jsonOK(JsonOutput.output(groupInfo), Response.Status.OK.getStatusCode())).orElse(Response.status(Response.Status.NOT_FOUND).build());
  }

  @Override
  @RequiresAuthentication
  @AllowedUsers(value = Role.ADMIN)
  @DELETE
  @Path("/{groupId}")
  public Response deleteGroup(@PathParam("groupId") Integer groupId, @Context SecurityContext securityContext, @Context HttpServletRequest request) {
    // Checking existence first turns a missing id into a 404 instead of a delete that touches
    // nothing.
    if (!groupDAO.groupExists(groupId)) {
      return Response.status(Response.Status.NOT_FOUND).build();
    }

    groupDAO.deleteGroup(groupId);
    return Response.status(Response.Status.OK).build();
  }

  @Override
  @RequiresAuthentication
  @AllowedUsers(value = Role.ADMIN)
  @PUT
  @Path("/{groupId}")
  public Response updateGroup(@PathParam("groupId") Integer groupId, @RequestBody GroupInfo groupInfoUpdate, @Context SecurityContext securityContext, @Context HttpServletRequest request) {
    // A body id is optional, but if given it must equal the path id. Integer.equals compares
    // values, not references.
    if (groupInfoUpdate.getId() != null && !groupId.equals(groupInfoUpdate.getId())) {
      return SvpServerResponse.respond(Response.Status.BAD_REQUEST.getStatusCode(), "Group id in body must match group id in path");
    }

    // A null name means "keep the current name", so only a non-null name is validated.
    if (groupInfoUpdate.getName() != null) {
      if(groupInfoUpdate.getName().isBlank()) {
        return SvpServerResponse.respond(Response.Status.BAD_REQUEST.getStatusCode(), GROUP_NAME_NOT_EMPTY_MESSAGE);
      }

      if(groupInfoUpdate.getName().length() > GROUP_NAME_MAX_LENGTH) {
        return SvpServerResponse.respond(Response.Status.BAD_REQUEST.getStatusCode(), GROUP_NAME_TO_LONG_MESSAGE);
      }
    }

    // The group is read inside the transaction. A missing group throws NotFoundException rather
    // than returning a response.
    return dbi.inTransaction( handle -> groupDAO.getGroup(groupId).map(groupInfo -> updateGroupTransaction(groupId, groupInfoUpdate, groupInfo)).orElseThrow(() -> new NotFoundException(GROUP_DOES_NOT_EXIST_MESSAGE)));
  }

  /**
   * Deployments are checked first, then name uniqueness, and only then are writes made. Each
   * failing check returns before any write. Keeping the current name skips the uniqueness check,
   * so a group does not clash with itself.
   */
  private Response updateGroupTransaction(Integer groupId, GroupInfo groupInfoUpdate, GroupInfo groupInfo) {
    if (groupInfoUpdate.getDeployments() != null) {
        List<Integer> noneExistingDeployments = getNoneExistingDeployments(groupInfoUpdate);
        if(!noneExistingDeployments.isEmpty()) {
          return SvpServerResponse.respond(Response.Status.NOT_FOUND.getStatusCode(), String.format(DEPLOYMENTS_DOES_NOT_EXIST_MESSAGE, noneExistingDeployments));
        }
      }

    if(groupInfoUpdate.getName() != null && !groupInfoUpdate.getName().equals(groupInfo.getName())){
      if(groupDAO.groupWithNameExists(groupInfoUpdate.getName())){
        return SvpServerResponse.respond(Response.Status.BAD_REQUEST.getStatusCode(), GROUP_NAME_ALREADY_EXISTS_MESSAGE);
      }
    }

    updateGroupInDb(groupId, groupInfoUpdate, groupInfo);

    // Runs after the writes so the response shows the whole group, not only the fields that were
    // sent.
    transferUnmodifiedValues(groupInfoUpdate, groupInfo);

    return SvpServerResponse.jsonOK(JsonOutput.output(groupInfoUpdate), Response.Status.OK.getStatusCode());
  }

  private void transferUnmodifiedValues(GroupInfo groupInfoUpdate, GroupInfo groupInfo) {
    // The id always comes from the stored group, even when the body held a matching id.
    groupInfoUpdate.setId(groupInfo.getId());
    if(groupInfoUpdate.getName() == null) {
      groupInfoUpdate.setName(groupInfo.getName());
    }
    if(groupInfoUpdate.getUsers() == null) {
      groupInfoUpdate.setUsers(groupInfo.getUsers());
    }
    if(groupInfoUpdate.getDeployments() == null) {
      groupInfoUpdate.setDeployments(groupInfo.getDeployments());
    }
  }

  @NotNull
  private List<Integer> getNoneExistingDeployments(GroupInfo groupInfo) {
    // One DAO call per id. The result keeps the request order and any duplicates.
    return groupInfo.getDeployments().stream()
          .filter(deploymentId -> !groupDAO.deploymentExists(deploymentId))
          .collect(Collectors.toList());
  }

  private void updateGroupInDb(Integer groupId, GroupInfo groupInfoUpdate, GroupInfo groupInfo) {
    if(groupInfoUpdate.getName() != null) {
      groupDAO.updateName(groupId, groupInfoUpdate.getName());
    }

    if(groupInfoUpdate.getUsers() != null) {
      // Users to remove are stored minus requested, and users to add are requested minus stored.
      // For stored [a, b] and requested [b, c], a is removed and c is added. An unknown login
      // throws in getUserIds after the removal has run, and the transaction rolls it back.
      groupDAO.removeUsersFromGroup(getUserIds(difference(groupInfo.getUsers(), groupInfoUpdate.getUsers())), groupId);
      groupDAO.addUsersToGroup(getUserIds(difference(groupInfoUpdate.getUsers(), groupInfo.getUsers())), groupId);
    }

    if (groupInfoUpdate.getDeployments() != null) {
      // Every requested deployment is passed to addDeploymentToGroup, including ones already in
      // the group. Stored ones missing from the request are then removed by deployment id alone.
      // For stored [1, 2] and requested [2, 3], 2 and 3 are added and 1 is removed.
      groupInfoUpdate.getDeployments().forEach(deployment -> groupDAO.addDeploymentToGroup(deployment, groupInfo.getId()));
      difference(groupInfo.getDeployments(), groupInfoUpdate.getDeployments()).forEach(groupDAO::removeDeploymentFromGroup);
    }
  }

  /**
   * Order-preserving list subtraction. A null subtracter returns the input list itself, and a null
   * list returns an immutable empty list. removeAll drops every occurrence of each matching
   * element, so [1, 1, 2] minus [1] gives [2].
   */
  public <T> List<T> difference(List<T> list, List<T> subtracter) {
    if(null == subtracter) {
      return list;
    }
    if (null == list) {
      return Collections.emptyList();
    }
    List<T> difference = new ArrayList<>(list); // must be new ArrayList to guarantee that removeAll will work
    difference.removeAll(subtracter);
    return difference;
  }

  @Override
  @RequiresAuthentication
  @PUT
  @Path("/{groupId}/deployments")
  public Response addDeploymentToGroup(@PathParam("groupId") Integer groupId, @RequestBody DeploymentReference deploymentReference, @Context SecurityContext securityContext, @Context HttpServletRequest request) {
    // Unboxed to int, so a body without an id throws NullPointerException here.
    int deploymentId = deploymentReference.getId();
    String login = securityContext.getUserPrincipal().getName();
    Optional<Integer> userIdOptional = userDAO.getUserIdFromLogin(login);

    if (userIdOptional.isEmpty()) {
      return SvpServerResponse.respond(Response.Status.FORBIDDEN.getStatusCode(), "User login not found");
    }

    int userId = userIdOptional.get();
    // Admins skip both membership checks below.
    boolean isAdmin = virtServerUsers.isAdmin(login);

    if (!groupDAO.groupExists(groupId)) {
      return SvpServerResponse.respond(Response.Status.NOT_FOUND.getStatusCode(), "Group does not exist");
    }

    // Non-admins must belong to the target group.
    if (!isAdmin && !groupDAO.userInGroupExists(userId, groupId)) {
      return SvpServerResponse.respond(Response.Status.FORBIDDEN.getStatusCode(), "User is not member of that group");
    }

    if (!groupDAO.deploymentExists(deploymentId)) {
      return SvpServerResponse.respond(Response.Status.NOT_FOUND.getStatusCode(), "Deployment does not exist");
    }

    // A non-admin moving a deployment that already sits in another group must also belong to that
    // current group. For example, a member of groups 1 and 2 may move a deployment from 2 to 1,
    // but not one that is in group 3.
    if (!isAdmin && groupDAO.deploymentGrouped(deploymentId)) {
      int currentGroup = deploymentDAO.getDeploymentGroup(deploymentId);
      if (!groupDAO.userInGroupExists(userId, currentGroup)) {
        return SvpServerResponse.respond(Response.Status.FORBIDDEN.getStatusCode(), "Deployment is already in a group user has no access to");
      }
    }

    // The audit entry is written only after the DAO change.
    groupDAO.addDeploymentToGroup(deploymentId, groupId);
    addAuditLogEntry(Audit.Action.DEPLOYMENT_GROUP, deploymentId, "added to", groupId, request, login);
    return Response.status(Response.Status.OK).build();
  }

  @Override
  @RequiresAuthentication
  @DELETE
  @Path("/{groupId}/deployments/{deploymentId}")
  public Response removeDeploymentFromGroup(@PathParam("groupId") Integer groupId, @PathParam("deploymentId") Integer deploymentId, @Context SecurityContext securityContext, @Context HttpServletRequest request) {
    String login = securityContext.getUserPrincipal().getName();
    Optional<Integer> userId = userDAO.getUserIdFromLogin(login);

    if (userId.isEmpty()) {
      return SvpServerResponse.respond(Response.Status.FORBIDDEN.getStatusCode(), "User login not found");
    }

    if (!groupDAO.groupExists(groupId)) {
      return SvpServerResponse.respond(Response.Status.NOT_FOUND.getStatusCode(), "Group does not exist");
    }

    // Same order as addDeploymentToGroup: login, group, membership, deployment.
    if (!virtServerUsers.isAdmin(login) && !groupDAO.userInGroupExists(userId.get(), groupId)) {
      return SvpServerResponse.respond(Response.Status.FORBIDDEN.getStatusCode(), "User is not member of that group");
    }

    if (!groupDAO.deploymentExists(deploymentId)) {
      return SvpServerResponse.respond(Response.Status.NOT_FOUND.getStatusCode(), "Deployment does not exist");
    }

    // The two-argument form checks membership in this particular group, so a deployment in another
    // group gets a 400.
    if (!groupDAO.deploymentGrouped(deploymentId, groupId)) {
      return SvpServerResponse.respond(Response.Status.BAD_REQUEST.getStatusCode(), "Deployment is not part of that group");
    }

    // Removal is keyed by deployment id only, which is why the group check above is needed.
    groupDAO.removeDeploymentFromGroup(deploymentId);
    addAuditLogEntry(Audit.Action.DEPLOYMENT_UNGROUP, deploymentId, "removed from", groupId, request, login);
    return Response.status(Response.Status.OK).build();
  }

  /**
   * The parameter named deploymentGroup is the audit action passed through, DEPLOYMENT_GROUP or
   * DEPLOYMENT_UNGROUP. The message reads, for example, "Deployment added to group 'Team A'".
   */
  private void addAuditLogEntry(Audit.Action deploymentGroup, int deploymentId, String operation, int groupId, HttpServletRequest request, String login) {
    // deploymentService takes the id as a String, so the int is converted.
    String virtName = deploymentService.getDeployment(Integer.toString(deploymentId)).getVirt().getName();
    String message = String.format("Deployment %s group '%s'", operation, groupDAO.getGroupName(groupId));
    EventBus.getEventBus().postAsync(new VirtServerAuditMessage(virtName, request, login, deploymentId, deploymentGroup, message));
  }

  private int saveGroupWithUsersAndDeployments(GroupInfo groupInfo) {
    // Logins are resolved before saveGroup, so an unknown user throws before the group row is
    // written.
    return dbi.inTransaction(handle -> {
      Set<Integer> userIds = getUserIds(groupInfo.getUsers());

      int groupId = groupDAO.saveGroup(groupInfo.getName());

      groupDAO.addUsersToGroup(userIds, groupId);

      // Deployments are checked after the group and users are written. A failure throws and rolls
      // back all three steps.
      addDeploymentsToGroup(groupInfo, groupId);

      return groupId;
    });
  }

  private void addDeploymentsToGroup(GroupInfo groupInfo, int groupId) {
    if (groupInfo.getDeployments() != null) {
      List<Integer> noneExistingDeployments = getNoneExistingDeployments(groupInfo);
      if (!noneExistingDeployments.isEmpty()) {
        throw new NotFoundException(String.format(DEPLOYMENTS_DOES_NOT_EXIST_MESSAGE, noneExistingDeployments));
      }
      groupInfo.getDeployments().forEach(deployment -> groupDAO.addDeploymentToGroup(deployment, groupId));
    }
  }

  @NotNull
  private Set<Integer> getUserIds(List<String> users) {
    if(null == users) {
      return Collections.emptySet();
    }
    Set<Integer> userIds = new HashSet<>();
    Set<String> noneExistingUsers = new HashSet<>();
    users.forEach(user -> userDAO.getUserIdFromLogin(user).ifPresentOrElse(userIds::add, () -> noneExistingUsers.add(user)));
    if (!noneExistingUsers.isEmpty()) {
      throw new NotFoundException("Users " + noneExistingUsers + " does not exist");
    }
    return userIds;
  }
}

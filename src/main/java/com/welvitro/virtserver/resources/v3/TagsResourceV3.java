/*
 * Manages the server's deployment tags over REST, backed by TagsDAO: create, list, rename and
 * delete. Every successful create, rename or delete posts an asynchronous TagsUpdatedMessage
 * carrying the full tag list formatted for the web socket. Rename and delete also post a
 * TagUpdatedMessage naming affected deployments and ask DeploymentService to refresh them. Both
 * first check through GroupsAuthorization that the caller may modify the deployments using the
 * tag, and their catch blocks map the ForbiddenException raised on refusal to 403. Database
 * unique-key violations are recognized by message text.
 */
package com.welvitro.virtserver.resources.v3;

import com.eviware.soapui.support.StringUtils;
import com.google.inject.Inject;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.model.DeploymentTag;
import com.welvitro.servicev.core.model.DeploymentTagUsage;
import com.welvitro.servicev.event.tags.TagUpdatedMessage;
import com.welvitro.servicev.event.tags.TagsUpdatedMessage;
import com.welvitro.virtserver.db.dao.TagsDAO;
import com.welvitro.virtserver.gen.resource.api.v3.TagsApi;
import com.welvitro.virtserver.gen.resource.model.v3.Tag;
import com.welvitro.virtserver.resources.SvpServerResponse;
import com.welvitro.virtserver.resources.json.JsonOutput;
import com.welvitro.virtserver.resources.utils.GroupsAuthorization;
import com.welvitro.virtserver.resources.websocket.SocketOutput;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.security.roles.AllowedUsers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.ForbiddenException;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.jdbi.v3.core.statement.UnableToExecuteStatementException;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/api/v3/tags")
@ReadyApiEventHandler
public class TagsResourceV3 extends TagsApi {
    /**
     * Messages carried by the ForbiddenException that validateDeploymentAuthorization throws, and
     * returned as the 403 body.
     */
    private static final String DELETE_TAG_FORBIDDEN = "The user is not allowed to delete the tag as it is used by at least one virtual service the user has no permission to modify.";
    private static final String UPDATE_TAG_FORBIDDEN = "The user is not allowed to update the tag as it is used by at least one virtual service the user has no permission to modify.";

    private static final Logger log = LoggerFactory.getLogger(TagsResourceV3.class);

    private final TagsDAO tagsDao;
    private final ReadyApiEventBus eventBus;
    private final GroupsAuthorization groupsAuthorization;
    private final DeploymentService deploymentService;

    @Inject
    public TagsResourceV3(TagsDAO tagsDAO, ReadyApiEventBus eventBus, GroupsAuthorization groupsAuthorization, DeploymentService deploymentService) {
        tagsDao = tagsDAO;
        this.eventBus = eventBus;
        this.groupsAuthorization = groupsAuthorization;
        this.deploymentService = deploymentService;
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response createTag(Tag deploymentTag, SecurityContext securityContext, HttpServletRequest request) {
        try {
            String tagName = deploymentTag.getName();
            // Null and empty names are rejected, but a name made only of spaces passes this check.
            if (StringUtils.isNullOrEmpty(tagName)) {
                return SvpServerResponse.respond(Response.Status.BAD_REQUEST.getStatusCode(), "Invalid tag name");
            }
            tagsDao.saveTagToDB(tagName);
            sendTagsUpdatedMessageForSocket();
            return SvpServerResponse.jsonOK(JsonOutput.output(deploymentTag), Response.Status.CREATED.getStatusCode());
        } catch (Exception e) {
            // A duplicate name is answered as success: the body is echoed through jsonOK without
            // the explicit 201, and no socket update is sent because the exception skipped that
            // call.
            if (isAUniqueKeyViolationException(e)) {
                return SvpServerResponse.jsonOK(JsonOutput.output(deploymentTag));
            }

            log.warn("Exception while posting tag", e);

            return SvpServerResponse.respond(e);
        }
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response getServerTags(Boolean showUsage, SecurityContext securityContext, HttpServletRequest request) {
        try {
            // BooleanUtils.toBoolean maps null to false, so omitting showUsage returns the plain
            // tag list.
            if (BooleanUtils.toBoolean(showUsage)) {
                List<DeploymentTagUsage> allTagsWithUsage = tagsDao.findAllTagsWithUsage();
                return SvpServerResponse.jsonOK(JsonOutput.output(allTagsWithUsage));
            }
            List<DeploymentTag> tags = tagsDao.findAll();
            return SvpServerResponse.jsonOK(JsonOutput.output(tags));
        } catch (Exception e) {
            log.debug("Exception while getting tags", e);
            return SvpServerResponse.respond(e);
        }
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response deleteTag(String tagName, SecurityContext securityContext, HttpServletRequest request) {
        try {
            // Deployment IDs are captured before the delete, and this one list drives the
            // authorization check, the TagUpdatedMessage and the deployment refresh.
            List<String> deploymentIDs = validateDeploymentAuthorization(tagName, securityContext, DELETE_TAG_FORBIDDEN);

            long row = tagsDao.deleteTagFromDB(tagName);
            // Zero affected rows means no tag by that name, and the handler returns before sending
            // any event.
            if (row < 1) {
                return SvpServerResponse.respond(HttpServletResponse.SC_NOT_FOUND, "Tag does not exist");
            }

            sendTagUpdatedMessageToDeployments(deploymentIDs);
            sendTagsUpdatedMessageForSocket();

            deploymentService.updateDeploymentWithTags(deploymentIDs);

            return Response.ok().build();
        } catch (Exception e) {
            log.warn("Exception while deleting tag", e);
            // ForbiddenException gets its own 403 carrying its message; every other failure goes
            // to SvpServerResponse.respond.
            if (e instanceof ForbiddenException) {
                return SvpServerResponse.respond(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
            }
            return SvpServerResponse.respond(e);
        }
    }

    @Override
    @RequiresAuthentication
    @AllowedUsers
    public Response updateTag(String tagName, Tag deploymentTag, SecurityContext securityContext, HttpServletRequest request) {
        try {
            if (StringUtils.isNullOrEmpty(deploymentTag.getName())) {
                return SvpServerResponse.respond(HttpServletResponse.SC_BAD_REQUEST, "Invalid tag name");
            }

            // Authorization uses the deployments found under the old name, and that list is
            // refreshed later, while the TagUpdatedMessage below looks deployments up again under
            // the new name after the rename.
            List<String> deploymentIDs = validateDeploymentAuthorization(tagName, securityContext, UPDATE_TAG_FORBIDDEN);

            long row = tagsDao.updateTagInDB(tagName, deploymentTag.getName());
            if (row < 1) {
                return SvpServerResponse.respond(HttpServletResponse.SC_NOT_FOUND, "Tag does not exist");
            }
            sendTagUpdatedMessageForTag(deploymentTag.getName());
            sendTagsUpdatedMessageForSocket();

            deploymentService.updateDeploymentWithTags(deploymentIDs);

            return SvpServerResponse.jsonOK(JsonOutput.output(deploymentTag));
        } catch (Exception e) {
            // Renaming to a name another tag already holds fails the unique constraint and is
            // answered 409, tested before the log line so conflicts are not logged as warnings.
            if (isAUniqueKeyViolationException(e)) {
                return SvpServerResponse.respond(Response.Status.CONFLICT.getStatusCode());
            }

            log.warn("Exception while putting tag", e);

            if (e instanceof ForbiddenException) {
                return SvpServerResponse.respond(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
            }

            return SvpServerResponse.respond(e);
        }
    }

    /**
     * Looks deployments up by tag name at call time, so it must run after the rename to find them
     * under the new name.
     */
    private void sendTagUpdatedMessageForTag(String tagName) {
        List<String> deploymentIDs = tagsDao.findDeploymentIDsByTagName(tagName);
        sendTagUpdatedMessageToDeployments(deploymentIDs);
    }

    private void sendTagUpdatedMessageToDeployments(List<String> deploymentIDs) {
        // A null or empty list posts nothing, so a tag used by no deployment produces no
        // TagUpdatedMessage.
        if (deploymentIDs != null && deploymentIDs.size() > 0) {
            eventBus.postAsync(new TagUpdatedMessage(deploymentIDs));
        }
    }

    /**
     * Reads the whole tag list fresh from the DAO and wraps it with the TAGS resource padding; an
     * IOException while serializing is only logged, so the calling request still succeeds.
     */
    private void sendTagsUpdatedMessageForSocket() {
        try {
            String tagsAsString = SocketOutput.streamingToString(JsonOutput.output(tagsDao.findAll()));
            eventBus.postAsync(new TagsUpdatedMessage(SocketOutput.addResourcePadding(SocketOutput.SocketInfo.TAGS, tagsAsString)));
        } catch (IOException exception) {
            log.warn("Could not post updated tags to the socket due to: " + exception.getMessage());
        }
    }

    /**
     * Detects a duplicate-key failure by checking whether the cause's message contains "unique" in
     * any letter case; other exception types and messages without that word give false.
     */
    private boolean isAUniqueKeyViolationException(Exception e) {
        return e instanceof UnableToExecuteStatementException &&
                e.getCause().getMessage() != null &&
                e.getCause().getMessage().toLowerCase().contains("unique");
    }

    @NotNull
    private List<String> validateDeploymentAuthorization(String tagName, SecurityContext securityContext, String errorMessage) {
        List<String> deploymentIDs = tagsDao.findDeploymentIDsByTagName(tagName);
        String userID = securityContext.getUserPrincipal().getName();

        if (!groupsAuthorization.isUserAuthorized(deploymentIDs, userID)) {
            throw new ForbiddenException(errorMessage);
        }
        return deploymentIDs;
    }
}

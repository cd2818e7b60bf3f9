/*
 * Serves /tags against the tag database through TagsDAO, overriding the four TagsApi methods. Each
 * request first validates the caller's token, then checks its input, runs a DAO call and maps the
 * result to a status. Exceptions go to SvpServerResponse.respond(Exception) unless they are
 * unique-constraint failures. Deleting or renaming a tag looks up the deployments that use it and
 * posts a TagUpdatedMessage for them on the event bus.
 */
package com.welvitro.virtserver.resources;

import com.eviware.soapui.support.StringUtils;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.event.TagUpdatedMessage;
import com.welvitro.virtserver.dao.TagsDAO;
import com.welvitro.virtserver.gen.resource.api.TagsApi;
import com.welvitro.virtserver.gen.resource.model.Tag;
import com.welvitro.virtserver.resources.json.JsonOutput;
import com.welvitro.virtserver.security.SvpSecurity;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.apache.commons.lang3.BooleanUtils;
import org.skife.jdbi.v2.exceptions.UnableToExecuteStatementException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@Path("/tags")
@ReadyApiEventHandler
public class TagsResource extends TagsApi {
	private final static Logger logger = LoggerFactory.getLogger( TagsResource.class );

	private TagsDAO tagsDao;
	private final SvpSecurity security;

	private final ReadyApiEventBus eventBus;

	@Inject
	public TagsResource( TagsDAO tagsDao, SvpSecurity security, ReadyApiEventBus eventBus) {
		this.tagsDao = tagsDao;
		this.security = security;
		this.eventBus = eventBus;
	}

	@Override
	public Response createTag( Tag tag, SecurityContext securityContext, HttpServletRequest servletRequest ) {
		try {
			security.validateToken( servletRequest );

			String name = tag.getName();
			// A null or empty name is answered 400 before the database is touched. A null body
			// makes tag.getName() throw, which ends in a 500.
			if( StringUtils.isNullOrEmpty( name ))
				return SvpServerResponse.respond( Response.Status.BAD_REQUEST.getStatusCode(), "Invalid tag name" );

			tagsDao.saveTagToDB( name );

			// A new tag is answered 201, with the submitted tag echoed back as JSON.
			return SvpServerResponse.jsonOK( JsonOutput.output( tag ), Response.Status.CREATED.getStatusCode() );
		}
		catch( Exception e ) {
			// in case of unique constraint violation, just ignore the operation
			if(isUniqueViolation( e )) {
				// Creating a name that already exists is answered 200 instead of 201, so repeating
				// a create does not fail.
				return SvpServerResponse.jsonOK( JsonOutput.output( tag ));
			}

			logger.warn("Exception while posting tag", e);
			return SvpServerResponse.respond( e );
		}
	}

	@Override
	public Response getServerTags( Boolean showUsage, SecurityContext securityContext, HttpServletRequest servletRequest ) {
		try {
			security.validateToken( servletRequest );

			// BooleanUtils.toBoolean maps null to false, so omitting showUsage lists tags without
			// usage counts.
			if(BooleanUtils.toBoolean( showUsage )) {
				return SvpServerResponse.jsonOK( JsonOutput.output( tagsDao.findAllTagsWithUsage() ));
			} else {
				List<Tag> tags = tagsDao.findAll();
				logger.warn("tags listed: " + tags);

				return SvpServerResponse.jsonOK( JsonOutput.output( tags ));
			}
		}
		catch( Exception e ) {
			logger.warn("Exception while getting tags", e);
			return SvpServerResponse.respond( e );
		}
	}

	@Override
	public Response deleteTag( String tagName, SecurityContext securityContext, HttpServletRequest servletRequest ) {
		try {
			security.validateToken( servletRequest );

			// The ids are read before the delete, while the tag still exists.
			List<String> deploymentIds = tagsDao.findDeploymentIDsByTagName( tagName );
			// A count below 1 means no row matched the name, which is answered 404.
			if(tagsDao.deleteTagFromDB( tagName ) < 1) {
				return SvpServerResponse.respond( Response.Status.NOT_FOUND.getStatusCode(), "Tag does not exist" );
			}

			postTagUpdatedMessage( deploymentIds );

			return Response.ok().build();
		}
		catch( Exception e ) {
			logger.warn("Exception while deleting tag", e);
			return SvpServerResponse.respond( e );
		}
	}

	@Override
	public Response updateTag( String tagName, Tag tag, SecurityContext securityContext, HttpServletRequest servletRequest ) {
		try {
			security.validateToken( servletRequest );

			if(StringUtils.isNullOrEmpty( tag.getName() )) {
				return SvpServerResponse.respond( Response.Status.BAD_REQUEST.getStatusCode(), "Invalid tag name" );
			}

			// The old name from the path is replaced by the body's name. Zero updated rows means
			// the old name was not found, giving 404.
			if(tagsDao.updateTagInDB( tagName, tag.getName() ) < 1) {
				return SvpServerResponse.respond( Response.Status.NOT_FOUND.getStatusCode(), "Tag does not exist" );
			}

			// Deployments are looked up by the new name, because the rename has already been
			// applied.
			notifyTagChanged(tag.getName());

			return SvpServerResponse.jsonOK( JsonOutput.output( tag ));
		}
		catch( Exception e ) {
			if(isUniqueViolation( e )) {
				// Renaming onto a name that already exists gives 409, unlike create, which accepts
				// the duplicate.
				return SvpServerResponse.respond( Response.Status.CONFLICT.getStatusCode() );
			}
			logger.warn("Exception while putting tag", e );
			return SvpServerResponse.respond( e );
		}
	}

	private void notifyTagChanged(String tag) {
		List<String> deploymentIds = tagsDao.findDeploymentIDsByTagName( tag );
		postTagUpdatedMessage( deploymentIds );
	}

	private void postTagUpdatedMessage(List<String> deploymentIds) {
		// Nothing is posted for a null or empty list, so a tag used by no deployment sends no
		// event.
		if(deploymentIds != null && deploymentIds.size() > 0)
			eventBus.postAsync( new TagUpdatedMessage( deploymentIds ) );
	}

	private boolean isUniqueViolation( Exception e ) {
		// Matches only a JDBI UnableToExecuteStatementException whose cause message contains
		// "Unique". The test is case-sensitive, so any other wording is treated as an ordinary
		// error.
		if ( e instanceof UnableToExecuteStatementException && e.getCause().getMessage() != null
				&& e.getCause().getMessage().contains( "Unique" )) {
			return true;
		}
		else
			return false;
	}

}

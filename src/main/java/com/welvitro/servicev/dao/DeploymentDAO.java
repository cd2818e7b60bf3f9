/*
 * SQL object interface over the deployment table; JDBI generates its implementation and binds each
 * @Bind name to the matching named parameter in the statement.
 */
package com.welvitro.servicev.dao;

import java.util.List;
import java.util.Map;

import org.skife.jdbi.v2.sqlobject.Bind;
import org.skife.jdbi.v2.sqlobject.GetGeneratedKeys;
import org.skife.jdbi.v2.sqlobject.SqlQuery;
import org.skife.jdbi.v2.sqlobject.SqlUpdate;

public interface DeploymentDAO
{
	/**
	 * Returns the key the database generated for the new row, which serves as the deployment id.
	 */
	@SqlUpdate( "insert into deployment (virtID, contentType) values (:virtID,:contentType);" )
	@GetGeneratedKeys
	long insert( @Bind( "virtID" ) String virtID, @Bind( "contentType" ) String contentType );

	@SqlQuery( "select virtID from deployment where id = :id LIMIT 1" )
	String findVirtIDByDeploymentID( @Bind( "id" ) int id );

	/**
	 * Each row comes back as a map through the mapper registered in the module, keyed by lowercase
	 * column name.
	 */
	@SqlQuery( "select id, virtID, contentType from deployment" )
	List<Map<String,Object>> findAll();

	@SqlUpdate( "delete deployment where id = :id" )
	void delete( @Bind( "id" ) String id );

    /**
     * Only rows with a positive port are included, sorted ascending.
     */
    @SqlQuery( "select port from deployment where port > 0 order by port ASC" )
    List<Integer> getPorts();

    @SqlUpdate( "update deployment set port = :port where id = :id" )
    void updatePort(@Bind( "id" ) String deploymentID, @Bind( "port" ) int port);

    @SqlUpdate( "update deployment set contentType = :contentType where id = :id" )
    void updateContentType( @Bind( "id" ) String deploymentID, @Bind( "contentType" ) String contentType );

    @SqlQuery( "select port from deployment where id = :id LIMIT 1" )
    int findPortByDeploymentID( @Bind( "id" ) int id );
}

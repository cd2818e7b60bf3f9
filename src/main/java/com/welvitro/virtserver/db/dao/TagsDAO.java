/*
 * Manages tags and their many-to-many link to deployments through the deploymentstotags join
 * table, using Jdbi SQL Object methods. Lookups, deletes and renames by name apply lower() to both
 * sides and so ignore case, while inserts and renames store the name exactly as given. Three row
 * mappers turn query rows into tag names, tag usage counts, and tag-deployment pairs.
 */
package com.welvitro.virtserver.db.dao;

import com.welvitro.servicev.core.model.DeploymentTag;
import com.welvitro.servicev.core.model.DeploymentTagUsage;
import com.welvitro.virtserver.db.model.TagDeploymentModel;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.statement.StatementContext;
import org.jdbi.v3.sqlobject.config.RegisterRowMapper;
import org.jdbi.v3.sqlobject.customizer.Bind;
import org.jdbi.v3.sqlobject.customizer.BindList;
import org.jdbi.v3.sqlobject.statement.GetGeneratedKeys;
import org.jdbi.v3.sqlobject.statement.SqlQuery;
import org.jdbi.v3.sqlobject.statement.SqlUpdate;

public interface TagsDAO {

    /**
     * Returns the generated key as an int; the name keeps its original case in the table.
     */
    @SqlUpdate("insert into tags (name) values (:name)")
    @GetGeneratedKeys
    int saveTagToDB(@Bind("name") String name);

    /**
     * Matching ignores case, so "Prod" finds a tag stored as "prod".
     */
    @SqlQuery("select id from tags where lower(name) = lower(:name)")
    Long findTagIdByName(@Bind("name") String name);

    @RegisterRowMapper(DeploymentTagMapper.class)
    @SqlQuery("select * from tags")
    List<DeploymentTag> findAll();

    /**
     * The left join keeps tags that have no deployments, and counting deploymentid instead of rows
     * gives those tags 0 rather than 1; a tag linked to two deployments yields count 2.
     */
    @RegisterRowMapper(DeploymentTagUsageMapper.class)
    @SqlQuery("select tags.name as name, count(deploymenttags.deploymentid) as count " +
            "from tags as tags " +
            "left join deploymentstotags as deploymenttags on tags.id = deploymenttags.tagid " +
            "group by tags.id")
    List<DeploymentTagUsage> findAllTagsWithUsage();

    @SqlUpdate("delete from tags where lower(name) = lower(:name)")
    int deleteTagFromDB(@Bind("name") String tagName);

    /**
     * Every row whose name equals oldName ignoring case is renamed to newName exactly as given;
     * returns the number of rows changed.
     */
    @SqlUpdate("update tags set name = :newName where lower(name) = lower(:oldName)")
    int updateTagInDB(@Bind("oldName") String oldTagName,@Bind("newName") String newTagName);

    /**
     * Only the name column is selected, which is all DeploymentTagMapper reads.
     */
    @RegisterRowMapper(DeploymentTagMapper.class)
    @SqlQuery("select tags.name as name from tags as tags join deploymentstotags as deploymenttags on tags.id = deploymenttags.tagid where deploymenttags.deploymentid = :deploymentid")
    List<DeploymentTag> findTagsByDeploymentID(@Bind("deploymentid") long deploymentid);

    /**
     * Deployment ids come back as strings, for all deployments linked to the tag whose name
     * matches ignoring case.
     */
    @SqlQuery("select deploymenttags.deploymentid from tags as tags join deploymentstotags as deploymenttags on tags.id = deploymenttags.tagid where lower(tags.name) = lower(:name)")
    List<String> findDeploymentIDsByTagName(@Bind("name") String tagName);

    /**
     * No existence check is made before inserting the pair.
     */
    @SqlUpdate("insert into deploymentstotags (deploymentid, tagid) values (:deploymentid,:tagid)")
    void linkTagIdToDeploymentId(@Bind("deploymentid") long deploymentid, @Bind("tagid") long tagid);

    /**
     * Returns the number of link rows removed, 0 when the pair was not linked.
     */
    @SqlUpdate("delete from deploymentstotags where deploymentid = :deploymentid and tagid = :tagid")
    int unlinkTagIdFromDeploymentId(@Bind("deploymentid") long deploymentid, @Bind("tagid") long tagid);

    @RegisterRowMapper(TagDeploymentModelMapper.class)
    @SqlQuery("select tags.id as tagId, deploymentstotags.deploymentid as deploymentId, tags.name as tagName\n" +
            "from deploymentstotags as deploymentstotags\n" +
            "join tags as tags on deploymentstotags.tagid = tags.id\n" +
            "where deploymentstotags.deploymentid in (<deploymentIds>)\n")
    List<TagDeploymentModel> findAllTagsByDeploymentIds(@BindList("deploymentIds") List<Long> deploymentIds);

    class DeploymentTagMapper implements RowMapper<DeploymentTag> {

        @Override
        public DeploymentTag map(ResultSet resultSet, StatementContext statementContext) throws SQLException {
            return new DeploymentTag(resultSet.getString("name"));
        }
    }

    class DeploymentTagUsageMapper implements RowMapper<DeploymentTagUsage> {

        @Override
        public DeploymentTagUsage map(ResultSet resultSet, StatementContext statementContext) throws SQLException {
            return new DeploymentTagUsage(new DeploymentTag(resultSet.getString("name")), resultSet.getInt("count"));
        }
    }

    class TagDeploymentModelMapper implements RowMapper<TagDeploymentModel> {

        @Override
        public TagDeploymentModel map(ResultSet resultSet, StatementContext statementContext) throws SQLException {
            // The numeric deployment id becomes its decimal string, so 42 turns into "42"; the
            // selected tagId column is not read.
            return new TagDeploymentModel(String.valueOf(resultSet.getLong("deploymentId")), resultSet.getString("tagName"));
        }
    }
}

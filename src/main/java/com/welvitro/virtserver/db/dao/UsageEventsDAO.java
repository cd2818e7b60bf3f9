/*
 * Records usage events in the usageEvents table and lets them be counted, read back ordered by id,
 * and deleted one id at a time. Every event field is bound and read as a string, the timestamp
 * included. UsageEventsMapper builds each UsageEventEntry from the selected columns.
 */
package com.welvitro.virtserver.db.dao;

import com.welvitro.virtserver.db.model.UsageEventEntry;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.statement.StatementContext;
import org.jdbi.v3.sqlobject.config.RegisterRowMapper;
import org.jdbi.v3.sqlobject.customizer.Bind;
import org.jdbi.v3.sqlobject.statement.GetGeneratedKeys;
import org.jdbi.v3.sqlobject.statement.SqlQuery;
import org.jdbi.v3.sqlobject.statement.SqlUpdate;

public interface UsageEventsDAO {

    /**
     * Returns the generated key of the new event as an int.
     */
    @SqlUpdate(
            "insert into usageEvents (timestamp, virtServerId, virtId, eventType) " +
                    "values (:timestamp, :virtServerId, :virtId, :eventType)"
    )
    @GetGeneratedKeys
    int insertUsageEvents(@Bind("timestamp") String timestamp, @Bind("virtServerId") String virtServerId,
                          @Bind("virtId") String virtId, @Bind("eventType") String eventType);

    @SqlQuery("select count(id) from usageEvents")
    int countEvents();

     /**
      * Ordering by id returns events in the order their ids were assigned.
      */
     @RegisterRowMapper(UsageEventsMapper.class)
    @SqlQuery("select id, timestamp, virtServerId, virtId, eventType from usageEvents ORDER BY id ")
    List<UsageEventEntry> findAll();

    @SqlUpdate("delete from usageEvents where id = :id")
    void delete(@Bind("id") long id);

    class UsageEventsMapper implements RowMapper<UsageEventEntry> {

        @Override
        public UsageEventEntry map(ResultSet resultSet, StatementContext statementContext) throws SQLException {
            // JDBC column labels are case insensitive, so "timeStamp" reads the timestamp column;
            // the constructor takes id, virtId, virtServerId, timestamp, eventType, an order that
            // differs from the select list.
            return new UsageEventEntry(
                    resultSet.getLong("id"),
                    resultSet.getString("virtId"),
                    resultSet.getString("virtServerId"),
                    resultSet.getString("timeStamp"),
                    resultSet.getString("eventType"));

        }
    }
}

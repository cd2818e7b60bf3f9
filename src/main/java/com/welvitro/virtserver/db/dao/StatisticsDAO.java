/*
 * Stores and reads per-deployment request counts in the statistics table through Jdbi SQL Object
 * methods. Rows are inserted with a timestamp and a starting count, then incremented by row id,
 * read newest first for one deployment, and pruned by age. Both reads share StatisticsMapper,
 * which turns each row into a VirtStatisticsEntry.
 */
package com.welvitro.virtserver.db.dao;

import com.welvitro.virtserver.db.JdbiUtils;
import com.welvitro.virtserver.db.model.VirtStatisticsEntry;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.List;

import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.statement.StatementContext;
import org.jdbi.v3.sqlobject.config.RegisterRowMapper;
import org.jdbi.v3.sqlobject.customizer.Bind;
import org.jdbi.v3.sqlobject.statement.GetGeneratedKeys;
import org.jdbi.v3.sqlobject.statement.SqlQuery;
import org.jdbi.v3.sqlobject.statement.SqlUpdate;

public interface StatisticsDAO {

    /**
     * Returns the generated key of the new row, read back as an int.
     */
    @SqlUpdate("insert into statistics (timestamp, requests, deploymentid) values (:timestamp, :requests, :deploymentid)")
    @GetGeneratedKeys
    int insertStatistics(@Bind("timestamp") Instant timestamp, @Bind("requests") long requests,
                         @Bind("deploymentid") long deploymentId);

    @RegisterRowMapper(StatisticsMapper.class)
    @SqlQuery("select timestamp, requests, deploymentid from statistics where deploymentid = :deploymentid order by timestamp desc")
    List<VirtStatisticsEntry> getStatistics(@Bind("deploymentid") long deploymentId);

    /**
     * The range is open at fromDate and closed at todate, so a row stamped exactly at fromDate is
     * left out and one stamped exactly at todate is kept.
     */
    @RegisterRowMapper(StatisticsMapper.class)
    @SqlQuery("select timestamp, requests, deploymentid from statistics where deploymentid = :deploymentid and timestamp > :fromdate and timestamp <= :todate order by timestamp desc ")
    List<VirtStatisticsEntry> getStatisticsBetweenDates(@Bind("deploymentid") long deploymentId, @Bind("fromdate") Instant fromDate, @Bind("todate") Instant todate);

    /**
     * Adds one inside the SQL statement rather than reading and writing the count back; returns
     * the number of rows changed, 0 when no row has that id.
     */
    @RegisterRowMapper(StatisticsMapper.class)
    @SqlUpdate("update statistics set requests = requests +1 where id = :id")
    int updateRequestCounter(@Bind("id") long id);

    /**
     * Removes every row stamped strictly before the given instant and returns how many rows were
     * removed.
     */
    @RegisterRowMapper(StatisticsMapper.class)
    @SqlUpdate("delete from statistics where timestamp < :todate")
    int cleanOldEntries(@Bind("todate") Instant fromDate);



    class StatisticsMapper implements RowMapper<VirtStatisticsEntry> {

        @Override
        public VirtStatisticsEntry map(ResultSet resultSet, StatementContext statementContext) throws SQLException {
            // The timestamp is read by position 1, so this relies on timestamp being the first
            // selected column, as it is in both queries above; the other fields are read by name.
            Instant instant = JdbiUtils.getInstant(resultSet, 1);
            return new VirtStatisticsEntry(instant, resultSet.getLong("requests"), resultSet.getLong("deploymentid"));

        }
    }
}

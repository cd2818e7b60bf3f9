/*
 * Interface for Jdbi that writes audit rows and reads them back as AuditLogEntry objects or as
 * ActivityLog records. Every AuditLogEntry query builds on the shared column list and the optional
 * deployment and date filter, and differs only in ordering and row limit. Each read method
 * registers the mapper that turns its rows into the returned type. Old rows are removed by a
 * timestamp cutoff.
 */
package com.welvitro.virtserver.db.dao;

import com.welvitro.servicev.core.model.ActivityLog;
import com.welvitro.virtserver.db.JdbiUtils;
import com.welvitro.virtserver.gen.resource.model.v3.AuditLogEntry;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.Date;
import java.util.List;

import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.statement.StatementContext;
import org.jdbi.v3.sqlobject.config.RegisterRowMapper;
import org.jdbi.v3.sqlobject.customizer.Bind;
import org.jdbi.v3.sqlobject.statement.SqlQuery;
import org.jdbi.v3.sqlobject.statement.SqlUpdate;

public interface AuditDAO {
    /**
     * A null parameter turns its filter off. For example, deploymentid null, fromdate set and
     * todate null filters only on timestamp >= fromdate. The range is half-open, so a row exactly
     * at todate is excluded. The casts give the date parameters an explicit timestamp type for the
     * IS NULL test.
     */
    String WHERE_CLAUSE = "WHERE (deploymentid = :deploymentid OR :deploymentid IS NULL) "
            + "AND (timestamp >= :fromdate OR cast(:fromdate as TIMESTAMP WITH TIME ZONE) IS NULL) "
            + "AND (timestamp < :todate OR cast(:todate as TIMESTAMP WITH TIME ZONE) IS NULL)";

    /**
     * Has no FROM, so each query appends its own source table. The ascending limited query uses it
     * twice, once for the inner select and once for the outer one.
     */
    String SELECT_CLAUSE = "SELECT id, userid, activitytype, clientip, timestamp, virtname, "
            + "deploymentid, activityresult, extrainformation";

    /**
     * Returns the affected row count. The deployment id is a primitive long here, so an insert can
     * never store a null deployment, even though the query filter accepts one.
     */
    @SqlUpdate("insert into audit (userid, timestamp, activitytype, activityresult,"
            + " clientip, virtname, deploymentid, extrainformation)"
            + " values (:userid, :timestamp, :activitytype, :activityresult,"
            + " :clientip, :virtname, :deploymentid, :extrainformation)")
    int insertAudit(@Bind("userid") String userid, @Bind("timestamp") Instant timestamp,
                    @Bind("activitytype") String activitytype, @Bind("activityresult") String activityresult,
                    @Bind("clientip") String clientip, @Bind("virtname") String vritname,
                    @Bind("deploymentid") long deploymentid, @Bind("extrainformation") String extrainformation);

    /**
     * The inner query takes the newest :count matching rows and the outer query re-sorts them
     * oldest first. Example: with rows at t1..t5 and count 3, the result is t3, t4, t5. Naming the
     * derived table audit lets the outer column list resolve.
     */
    @RegisterRowMapper(AuditLogMapperV3.class)
    @SqlQuery(SELECT_CLAUSE + " from (" + SELECT_CLAUSE + " from audit " + WHERE_CLAUSE
            +   " order by timestamp desc limit :count) as audit order by timestamp asc")
    List<AuditLogEntry> getAuditLogsAscending(@Bind("deploymentid") Long deploymentId,
                                              @Bind("fromdate") Instant from,
                                              @Bind("todate") Instant to,
                                              @Bind("count") int count);

    /**
     * Returns the newest :count matching rows, newest first.
     */
    @RegisterRowMapper(AuditLogMapperV3.class)
    @SqlQuery(SELECT_CLAUSE + " from audit " + WHERE_CLAUSE + " order by timestamp desc limit :count")
    List<AuditLogEntry> getAuditLogsDescending(@Bind("deploymentid") Long deploymentId,
                                               @Bind("fromdate") Instant from,
                                               @Bind("todate") Instant to,
                                               @Bind("count") int count);

    /**
     * Has the same filters with no row limit, newest first.
     */
    @RegisterRowMapper(AuditLogMapperV3.class)
    @SqlQuery(SELECT_CLAUSE + " from audit " + WHERE_CLAUSE + " order by timestamp desc")
    List<AuditLogEntry> getAuditLogsDescending(@Bind("deploymentid") Long deploymentId,
                                               @Bind("fromdate") Instant from,
                                               @Bind("todate") Instant to);

    /**
     * Has the same filters with no row limit, oldest first, which differs from the limited
     * ascending variant because no rows are dropped.
     */
    @RegisterRowMapper(AuditLogMapperV3.class)
    @SqlQuery(SELECT_CLAUSE + " from audit " + WHERE_CLAUSE + " order by timestamp asc")
    List<AuditLogEntry> getAuditLogsAscending(@Bind("deploymentid") Long deploymentId,
                                              @Bind("fromdate") Instant from,
                                              @Bind("todate") Instant to);

    /**
     * Reads every audit row unfiltered, newest first.
     */
    @RegisterRowMapper(AuditLogMapperV3.class)
    @SqlQuery(SELECT_CLAUSE + " from audit" + " order by timestamp desc")
    List<AuditLogEntry> getAllAuditLogs();

    /**
     * Deletes only rows strictly older than the cutoff and returns how many went. The backslash
     * keeps Jdbi's template engine from reading the '<' as the start of a <name> placeholder.
     */
    @RegisterRowMapper(AuditLogMapperV3.class)
    @SqlUpdate("delete from audit where timestamp \\< :todate")
    int deleteOldAuditInfo(@Bind("todate") Instant to);

    /**
     * Reads only the five listed activity types. It takes the newest :count rows and returns them
     * oldest first, using the same two-level ordering as the limited ascending audit query.
     */
    @RegisterRowMapper(ActivityLogMapper.class)
    @SqlQuery("select activitytype, virtname, clientip, timestamp from (select activitytype, virtname, clientip, timestamp from audit"
            + " where (activitytype = 'Deploy' or activitytype = 'Remove' or activitytype = 'Update'"
            + " or activitytype = 'Start' or activitytype = 'Stop')"
            + " order by timestamp desc limit :count) as query order by timestamp asc")
    List<ActivityLog> getV1AuditInfo(@Bind("count") int count);

    /**
     * Action and result are uppercased. The result must then match a ResultEnum constant name, or
     * valueOf throws IllegalArgumentException, and a NULL activitytype or activityresult fails on
     * toUpperCase. A NULL deployment id comes back as 0 from getLong.
     */
    class AuditLogMapperV3 implements RowMapper<AuditLogEntry> {

        @Override
        public AuditLogEntry map(ResultSet r, StatementContext ctx) throws SQLException {
            return new AuditLogEntry()
                    .action(r.getString("activitytype").toUpperCase())
                    .result(AuditLogEntry.ResultEnum.valueOf(r.getString("activityresult").toUpperCase()))
                    .dateTime(Date.from(r.getTimestamp("timestamp").toInstant()))
                    .description(r.getString("virtname"))
                    .clientHost(r.getString("clientip"))
                    .userName(r.getString("userid"))
                    .deploymentId(r.getLong("deploymentId"))
                    .extraInformation(r.getString("extrainformation"))
                    .auditLogId(r.getLong("id"));
        }
    }

    class ActivityLogMapper implements RowMapper<ActivityLog> {

        @Override
        public ActivityLog map(ResultSet r, StatementContext ctx) throws SQLException {
            // Reads the timestamp by position, so it relies on timestamp being the fourth column
            // in the getV1AuditInfo select. valueOf needs a constant named by the uppercased type,
            // for example 'Deploy' becomes DEPLOY.
            Instant instant = JdbiUtils.getInstant(r, 4);
            return new ActivityLog(ActivityLog.ActivityType.valueOf(r.getString("activitytype").toUpperCase()),
                    instant.toEpochMilli(),
                    r.getString("virtname"), r.getString("clientip"));
        }
    }

}

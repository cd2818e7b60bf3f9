/*
 * Interface for Jdbi over the deployment table: it inserts deployments and reads and updates
 * single columns by id. It also stores raw content bytes and returns whole rows as maps. The row
 * mapper factory registered on the interface handles every Map return type. It lowercases column
 * names and converts timestamp-like and autostart values, so callers get Instant and Boolean
 * values whatever the driver returns.
 */
package com.welvitro.virtserver.db.dao;

import com.welvitro.virtserver.db.JdbiUtils;

import java.lang.reflect.Type;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jdbi.v3.core.config.ConfigRegistry;
import org.jdbi.v3.core.generic.GenericTypes;
import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.mapper.RowMapperFactory;
import org.jdbi.v3.core.statement.StatementContext;
import org.jdbi.v3.sqlobject.SingleValue;
import org.jdbi.v3.sqlobject.config.RegisterRowMapperFactory;
import org.jdbi.v3.sqlobject.customizer.Bind;
import org.jdbi.v3.sqlobject.statement.GetGeneratedKeys;
import org.jdbi.v3.sqlobject.statement.SqlQuery;
import org.jdbi.v3.sqlobject.statement.SqlUpdate;

/**
 * Registered on the interface, so every Map-returning query below goes through this factory.
 */
@RegisterRowMapperFactory(DeploymentDAO.DeploymentMapperFactory.class)
public interface DeploymentDAO {
    /**
     * The column name that mapObject forces to Boolean.
     */
    String AUTO_START = "autostart";

    @SqlUpdate("insert into deployment (virtid, contenttype, userid, projectpassword) " +
            "values (:virtid,:contenttype, :userid, :projectpassword);")
    @GetGeneratedKeys
    int insert(@Bind("virtid") String virtID, @Bind("contenttype") String contentType,
               @Bind("userid") String userID, @Bind("projectpassword") String projectPasswordHash);

    /**
     * Jdbi returns null for the String when no deployment has this id.
     */
    @SqlQuery("select virtid from deployment where id = :id LIMIT 1")
    String findVirtIDByDeploymentID(@Bind("id") long id);

    /**
     * Each row becomes a map keyed by lowercased column name, with dates as Instant and autostart
     * as Boolean.
     */
    @SqlQuery("select id, virtid, contenttype, userid, datedeployed, totaltimerunning, laststarted, port, autostart, projectpassword from deployment")
    List<Map<String, Object>> findAll();

    /**
     * Filters on a fixed content type written straight into the SQL, not bound.
     */
    @SqlQuery("select id, virtid, contenttype, userid, datedeployed, totaltimerunning, laststarted, port, autostart, projectpassword from deployment where contenttype = '"
            + "application/ready-api-project-zip" + "'")
    List<Map<String, Object>> findAllReadyApiProjects();

    /**
     * Selects fewer columns than findAll, so port and projectpassword are absent from the returned
     * map.
     */
    @SqlQuery("select id, virtid, contenttype, userid, datedeployed, totaltimerunning, laststarted, autostart from deployment where id = :id LIMIT 1")
    Map<String, Object> findOne(@Bind("id") long id);

    /**
     * When several deployments share a virtid, the highest id, which is the newest row, is
     * returned.
     */
    @SqlQuery("select id, virtid, contenttype, userid, datedeployed, totaltimerunning, laststarted, autostart from deployment where virtid = :virtid ORDER BY id desc LIMIT 1")
    @SingleValue
    Map<String, Object> findVirtByVirtid(@Bind("virtid") String virtID);

    /**
     * Returns the ids of deployments whose data column is null, mapped as strings.
     */
    @SqlQuery("select id from deployment where data is null")
    List<String> findFileBasedDeployments();

    /**
     * The boxed Integer lets a deployment with no group come back as null.
     */
    @SqlQuery("select group_id from deployment where id = :id")
    Integer getDeploymentGroup(@Bind("id") long id);

    @SqlUpdate("delete from deployment where id = :id")
    void delete(@Bind("id") long id);

    /**
     * Excludes zero and negative ports and returns the rest sorted ascending.
     */
    @SqlQuery("select port from deployment where port > 0 order by port ASC")
    List<Integer> getPorts();

    @SqlUpdate("update deployment set port = :port where id = :id")
    void updatePort(@Bind("id") long id, @Bind("port") int port);

    @SqlUpdate("update deployment set contenttype = :contenttype where id = :id")
    void updateContentType(@Bind("id") long id, @Bind("contenttype") String contentType);

    @SqlUpdate("update deployment set totaltimerunning = :totaltimerunning where id = :id")
    void updateTotalTimeRunning(@Bind("id") long id, @Bind("totaltimerunning") long totaltimerunning);

    @SqlUpdate("update deployment set userid = :userid, datedeployed = CURRENT_TIMESTAMP where id = :id")
    void updateDeploymentActivityNow(@Bind("id") long id, @Bind("userid") String userid);

    @SqlUpdate("update deployment set laststarted = :laststarted where id = :id")
    void updateLastStarted(@Bind("id") long id, @Bind("laststarted") Instant laststarted);

    @SqlQuery("select port from deployment where id = :id LIMIT 1")
    Integer findPortByDeploymentID(@Bind("id") long id);

    @SqlUpdate("update deployment set autostart = :autostart where id = :id")
    void setAutoStartForDeploymentID(@Bind("id") long id, @Bind("autostart") boolean autostart);

    /**
     * The primitive return gives no way to tell a missing deployment apart from a stored false.
     */
    @SqlQuery("select autostart from deployment where id = :id LIMIT 1")
    boolean getAutoStartForDeploymentID(@Bind("id") long id);

    @SqlQuery("select count(autostart) from deployment where autostart = true")
    int countNumberOfAutoStartedVirts();

    @SqlQuery("select id from deployment where autostart = true")
    List<Long> getAutoStartedDeploymentIDs();

    @SqlQuery("select data from deployment where id = :deploymentid")
    @SingleValue
    byte[] findVirtByDeploymentId(@Bind("deploymentid") long deploymentID);

    @SqlUpdate("update deployment set data = :data where id = :deploymentid")
    void insertVirt(@Bind("deploymentid") long deploymentid, @Bind("data") byte[] data);

    @SqlQuery("select datedeployed from deployment where id = :id LIMIT 1")
    Instant getDateDeployedForDeploymentID(@Bind("id") long id);

    @SqlQuery("select datedeployed from deployment where virtid = :virtid LIMIT 1")
    Instant getDateDeployedForVirtID(@Bind("virtid") String virtid);

    @SqlUpdate("update deployment set projectpassword = :projectpassword where id = :id")
    void updateProjectPassword(@Bind("id") Long id, @Bind("projectpassword") String projectPasswordHash);

    class DeploymentMapperFactory implements RowMapperFactory {

        @Override
        public Optional<RowMapper<?>> build(Type type, ConfigRegistry config) {

            // Declines every non-Map type so that Jdbi falls back to its other mappers for those
            // results.
            if (!Map.class.equals(GenericTypes.getErasedType(type))) {
                return Optional.empty();
            }

            return Optional.of((r, ctx) -> {
                Map<String, Object> result = new HashMap<>();
                // JDBC columns are 1-based. Lowercasing gives stable keys such as "virtid"
                // whatever case the database reports.
                for (int i = 1; i <= r.getMetaData().getColumnCount(); i++) {
                    String columnName = r.getMetaData().getColumnName(i).toLowerCase();
                    result.put(columnName, mapObject(columnName, i, r, ctx));
                }

                return result;
            });
        }

        /**
         * Type checks come before the column-name check, so a Timestamp or OffsetDateTime value
         * always becomes an Instant. autostart goes through getBoolean, which yields false for SQL
         * NULL. Every other value is returned as the driver produced it.
         */
        private Object mapObject(String columnName, int i, ResultSet r,
                                 StatementContext ctx) throws SQLException {
            Object object = r.getObject(i);
            if(object instanceof Timestamp) {
                return JdbiUtils.getInstant(r, i);
            } else if (object instanceof OffsetDateTime) {
                return r.getObject(i, Instant.class);
            } else if (AUTO_START.equalsIgnoreCase(columnName)) {
                return r.getBoolean(i);
            }
            return object;
        }

    }
}

/*
 * Interface for Jdbi that stores, looks up, deletes and lists blacklist rows, each identified by
 * the pair of username and source id. The nested mapper turns each row into a BlackListEntry.
 */
package com.welvitro.virtserver.db.dao;

import com.welvitro.virtserver.db.model.BlackListEntry;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.statement.StatementContext;
import org.jdbi.v3.sqlobject.config.RegisterRowMapper;
import org.jdbi.v3.sqlobject.customizer.Bind;
import org.jdbi.v3.sqlobject.statement.SqlQuery;
import org.jdbi.v3.sqlobject.statement.SqlUpdate;

public interface BlackListDAO {

    @RegisterRowMapper(BlackListMapper.class)
    @SqlUpdate("insert into blacklist (username, source_id, timestamp) values (:username, :source_id, :timestamp)")
    void insert(@Bind("username") String username, @Bind("source_id") int sourceId, @Bind("timestamp") long timestamp);

    /**
     * Jdbi returns null for this single-object result when no row matches both username and source
     * id.
     */
    @RegisterRowMapper(BlackListMapper.class)
    @SqlQuery("select username, source_id, timestamp from blacklist where username = :username and source_id = :source_id")
    BlackListEntry findOne(@Bind("username") String username, @Bind("source_id") int sourceId);

    @RegisterRowMapper(BlackListMapper.class)
    @SqlUpdate("delete from blacklist where username = :username and source_id = :source_id")
    void delete(@Bind("username") String username, @Bind("source_id") int sourceId);

    @RegisterRowMapper(BlackListMapper.class)
    @SqlQuery("select username, source_id, timestamp from blacklist")
    List<BlackListEntry> findAll();

    /**
     * Builds an entry from the three selected columns. getInt and getLong turn SQL NULL into 0.
     */
    class BlackListMapper implements RowMapper<BlackListEntry> {
        @Override
        public BlackListEntry map(ResultSet resultSet, StatementContext ctx) throws SQLException {
            return new BlackListEntry(resultSet.getString("username"), resultSet.getInt("source_id"),
                    resultSet.getLong("timestamp"));
        }
    }

}

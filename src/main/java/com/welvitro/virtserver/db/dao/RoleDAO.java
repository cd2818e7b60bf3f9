/*
 * Reads rows of the roles table through Jdbi SQL Object queries and maps each one to a Role with
 * RoleMapper. The mapper uses only the name column, so the id and description that findRoleById
 * selects are not carried into the result.
 */
package com.welvitro.virtserver.db.dao;

import com.welvitro.virtserver.db.Role;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.statement.StatementContext;
import org.jdbi.v3.sqlobject.config.RegisterRowMapper;
import org.jdbi.v3.sqlobject.customizer.Bind;
import org.jdbi.v3.sqlobject.statement.SqlQuery;

public interface RoleDAO {

    @RegisterRowMapper(RoleMapper.class)
    @SqlQuery("select id, name, description from roles where id = :id")
    Role findRoleById(@Bind("id") long id);

    @RegisterRowMapper(RoleMapper.class)
    @SqlQuery("select * from roles")
    List<Role> findAllRoles();

    class RoleMapper implements RowMapper<Role> {

        @Override
        public Role map(ResultSet resultSet, StatementContext statementContext) throws SQLException {
            // Upper-casing lets a stored name such as "admin" resolve through
            // Role.valueOf("ADMIN"); a null name throws on toUpperCase before any lookup.
            String roleName = resultSet.getString("name").toUpperCase();
            Role role = Role.valueOf(roleName);
            return role;
        }
    }
}

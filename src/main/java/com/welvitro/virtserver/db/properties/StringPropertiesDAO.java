/*
 * Jdbi SQL Object interface over the string_properties table. It selects every row, inserts with
 * or without an explicit id, and updates a value by name. Jdbi generates the implementation, and
 * each SqlUpdate method returns the affected row count.
 */
package com.welvitro.virtserver.db.properties;

import java.util.List;

import org.jdbi.v3.sqlobject.config.RegisterRowMapper;
import org.jdbi.v3.sqlobject.customizer.Bind;
import org.jdbi.v3.sqlobject.statement.SqlQuery;
import org.jdbi.v3.sqlobject.statement.SqlUpdate;

interface StringPropertiesDAO {
    @RegisterRowMapper(StringPropertiesEntryMapper.class)
    @SqlQuery("select * from string_properties")
    List<StringPropertiesEntry> getProperties();

    @SqlUpdate("insert into string_properties (name, property_value) values (:name, :value)")
    int addProperty(@Bind("name") String name, @Bind("value") String value);

    @SqlUpdate("insert into string_properties (id, name, property_value) values (:id, :name, :value)")
    int addProperty(@Bind("id") long id, @Bind("name") String name, @Bind("value") String value);

    /**
     * Matches on name, so an unknown name updates no rows and raises nothing.
     */
    @SqlUpdate("update string_properties set property_value = :value where name = :name")
    int updateProperty(@Bind("name") String name, @Bind("value") String value);
}

/*
 * Declares reading and writing a column's value as an Object by index.
 */
package com.welvitro.servicev.jdbc.driver;

import java.sql.SQLException;

public interface ColumnAccess {
    Object getColumnObject(int columnIndex) throws SQLException;

    void setColumnObject(int columnIndex, Object object) throws SQLException;
}

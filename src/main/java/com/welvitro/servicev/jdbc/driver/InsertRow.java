/*
 * Holds the column values for one row being inserted, with a BitSet marking which 1-based columns
 * have been assigned. setColumnObject stores a value and marks its column, getColumnObject returns
 * only marked columns, isCompleteRow checks the unmarked ones against metadata nullability, and
 * initInsertRow resets the marks before the next row.
 */
package com.welvitro.servicev.jdbc.driver;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.BitSet;

import javax.sql.RowSetMetaData;

public class InsertRow implements ColumnAccess, Serializable, Cloneable {
	private static final long serialVersionUID = 384763827346L;
	protected Object[] originalValues;
	private int columnCount;

	public Object[] getOrigRow() {
	    Object[] values = originalValues;
		return values == null? null : Arrays.copyOf(values, values.length);
	}

    private BitSet columnsInserted;

    public InsertRow(int numberOfColumns) {
		originalValues = new Object[numberOfColumns];
        columnsInserted = new BitSet(numberOfColumns);
        columnCount = numberOfColumns;
	}

    /**
     * The row counts as complete unless some unassigned column is declared columnNoNulls; the
     * metadata indexes columns from 1, hence i + 1.
     */
    public boolean isCompleteRow(RowSetMetaData metaData) throws SQLException {
        for (int i = 0; i < columnCount; i++) {
            if (!columnsInserted.get(i)) {
                if (metaData.isNullable(i + 1) == RowSetMetaData.columnNoNulls) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Only the marks are cleared; earlier values stay in originalValues and still appear in
     * getOrigRow until overwritten.
     */
    public void initInsertRow() {
        for (int i = 0; i < columnCount; i++) {
            columnsInserted.clear(i);
		}
	}

    @Override
	public Object getColumnObject(int columnIndex) throws SQLException {
        if (!columnsInserted.get(columnIndex-1)) {
            throw new SQLException("No value for column "+columnIndex);
        }
        return originalValues[columnIndex-1];
	}

    @Override
	public void setColumnObject(int columnIndex, Object value) {
		originalValues[columnIndex - 1] = value;
        columnsInserted.set(columnIndex-1);
	}
}

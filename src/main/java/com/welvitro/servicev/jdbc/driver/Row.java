/*
 * Holds one result-set row as original values plus pending changes: a BitSet marks which columns
 * hold a pending current value, and reads return the current value for flagged columns and the
 * original otherwise. commitChanges makes pending values the new originals, while clearUpdated
 * throws them away. The deleted, inserted and updated flags record row status for the caller;
 * updated becomes true only through setUpdated, when some column is flagged. ColumnAccess methods
 * take 1-based column indexes, while getColUpdated and the arrays use 0-based ones.
 */
package com.welvitro.servicev.jdbc.driver;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.BitSet;

/**
 * Class containing <code>Row</code> of <code>ResultSet</code>'s data
 */
public class Row implements ColumnAccess, Serializable, Cloneable {

	private static final long serialVersionUID = 986323645L;

	/**
	 * A slot is read only while its bit in columnsChanged is set, so a null here means the column
	 * was set to null only when that bit is set.
	 */
	private Object[] currentValues; // stores only changed values
	private BitSet columnsChanged;
	private boolean deleted;
	private boolean updated;
	private boolean inserted;
	private Object[] originalValues;

    /**
     * Creates new row with originalValues copied from specified values array
     *
     * @param values the new row values
     * @return new row with values
     */
    public static Row fromValues(Object[] values) {
        Row returnValue = new Row(values.length, values);
        // Each column goes through setColumnObject, so the new row starts with every column
        // flagged: fromValues(["a","b"]) gives originals ["a","b"], currents ["a","b"] and bits
        // {0,1}.
        for (int i = 0; i < values.length; i++) {
            returnValue.setColumnObject(i + 1, values[i]);
        }
        return returnValue;
    }

    /**
     * Returns copy of original row data
     *
     * @return the original row
     */
	public Object[] getOrigRow() {
        Object[] originals = originalValues;
		return originals == null ? null : Arrays.copyOf(originals, originals.length);
	}

    public Row(int columnCount) {
        originalValues = new Object[columnCount];
        currentValues = new Object[columnCount];
        columnsChanged = new BitSet(columnCount);
    }

	public Row(int columnCount, Object[] columnValues) {
        this(columnCount);
        // Copies exactly columnCount entries, so columnValues must have at least that many or
        // arraycopy throws.
        System.arraycopy(columnValues, 0, originalValues, 0, columnCount);
	}

    /**
     * Initializes column value with original value without marking update.
     *
     * @param columnIndex the column index (first column is 1)
     * @param value       the value to set/init
     */
    public void initColumnObject(int columnIndex, Object value) {
        // Leaves the change flag alone, so a column that already has a pending value keeps
        // returning that value instead of this one.
        originalValues[columnIndex - 1] = value;
    }

    @Override
	public void setColumnObject(int columnIndex, Object value) {
        currentValues[columnIndex - 1] = value;
        setColUpdated(columnIndex - 1);
	}

	@Override
	public Object getColumnObject(int columnIndex) throws SQLException {
		return getColUpdated(columnIndex - 1) ? currentValues[columnIndex - 1] : originalValues[columnIndex - 1];
	}

    public boolean getColUpdated(int index) {
        // The index is 0-based; a column past the highest set bit counts as unchanged.
        if (columnsChanged.length() > index && columnsChanged.get(index)) {
            return true;
        }
        return false;
    }

    public void setDeleted() {
		deleted = true;
	}

	public boolean getDeleted() {
		return deleted;
	}

	public void clearDeleted() {
		deleted = false;
	}

	public void setInserted() {
		inserted = true;
	}

	public boolean getInserted() {
		return inserted;
	}

	public void clearInserted() {
		inserted = false;
	}

	public boolean getUpdated() {
		return updated;
	}

	public void setUpdated() {
        // Sets the flag only when some column is pending; with none pending it leaves updated as
        // it was rather than clearing it.
        for (int i = 0; i < currentValues.length; i++) {
            if (getColUpdated(i)) {
                updated = true;
                return;
            }
        }
	}

    /**
     * Commits only changed column values
     */
    public void commitChanges() {
        if (columnsChanged.isEmpty()) {
            return;
        }

        // Each flagged column's pending value becomes its original and its slot is emptied; the
        // updated flag is left unchanged.
        for (int i = 0; i < currentValues.length; i++) {
            if (columnsChanged.get(i)) {
                originalValues[i] = currentValues[i];
                currentValues[i] = null;
            }
        }
        columnsChanged.clear(0, columnsChanged.size());
    }

    //Marks column as changed
    private void setColUpdated(int index) {
        columnsChanged.set(index);
    }

    public void clearUpdated() {
        updated = false;
        // Discards pending values without touching originals, so reads fall back to the original
        // values.
        for (int i = 0; i < currentValues.length; i++) {
            currentValues[i] = null;
            columnsChanged.clear(i);
        }
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies fields by reference, so the clone shares the value arrays and
            // the BitSet with this row, and a change through either one shows in both.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("Unexpected error while cloning");
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Row)) {
            return false;
        }
        Row that = (Row) obj;
        // Compares the values a reader would see, column by column, over this row's column count;
        // change flags and row status are not compared.
        for (int i = 1; i <= originalValues.length; i++) {
            try {
                Object columnObject = this.getColumnObject(i);
                Object otherColumnObject = that.getColumnObject(i);
                if (columnObject == null) {
                    if (otherColumnObject != null) {
                        return false;
                    }
                    continue;
                }

                if (!columnObject.equals(otherColumnObject)) {
                    return false;
                }
            } catch (SQLException ignore) {}
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Uses the same 31-based formula as Arrays.hashCode over the values equals compares, so
        // equal rows hash alike.
        for (int i = 0; i < originalValues.length; i++) {
            Object value = getColUpdated(i) ? currentValues[i] : originalValues[i];
            result = 31 * result + (value == null ? 0 : value.hashCode());
        }
        return result;
    }

    @Override
    public String toString() {
        return "Row{currentValues=" + Arrays.toString(currentValues) + ", originalValues=" + Arrays.toString(originalValues) + '}';
    }
}

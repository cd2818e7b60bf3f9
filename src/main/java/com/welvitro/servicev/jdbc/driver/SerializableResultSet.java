/*
 * Copies the rows of a JDBC ResultSet into memory so they can be serialized, scrolled in both
 * directions and edited, while still answering the ResultSet interface. Rows arrive in batches
 * through populate, capped by a JVM-wide maximum; when next runs past the loaded rows and the
 * source is not yet exhausted, it asks a provider callback for another source and adds its rows. A
 * 1-based cursorPosition indexes the row list, with 0 before the first row, size+1 after the last
 * and -1 on the insert row, while absolutePosition counts only the rows that are not hidden as
 * deleted. Typed getters coerce the stored object when it is read, and typed updaters coerce the
 * new value to the column type in metaData, which may first be remapped through a static
 * type-mapping table.
 */
package com.welvitro.servicev.jdbc.driver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.sql.rowset.BaseRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.serial.SQLInputImpl;
import javax.sql.rowset.serial.SerialArray;
import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;
import javax.sql.rowset.serial.SerialRef;
import javax.sql.rowset.serial.SerialStruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BaseRowSet supplies the property storage read here through getType, getConcurrency,
 * getShowDeleted, getTypeMap and getParams, plus the asciiStream, unicodeStream, binaryStream and
 * charStream fields that the stream getters assign; the rows and cursor state live in this class's
 * own fields.
 */
public class SerializableResultSet extends BaseRowSet implements ResultSet, Serializable {

	/**
	 * Cap used when the system property below is missing or is not an integer.
	 */
	static final int DEFAULT_MAX_RESULT_SET_SIZE = 10000;
	private static final Logger log = LoggerFactory.getLogger(SerializableResultSet.class);
	private static final String MAX_RESULT_SET_SIZE_PROPERTY = "max.virt.resultset.size";
	/**
	 * Static, so one value is shared by every instance; it limits the rows that populate and
	 * append will hold, but not rows added through addRow, insertRow, cloneRow or addEmptyRow.
	 */
	private static int maxResultSetSize;
	/**
	 * Maps a JDBC type code reported by the source to the code stored in metaData; filled once by
	 * the static block and read by setMetaDataColumnType.
	 */
	private static final Map<Integer, Integer> JDBC_TYPE_MAPPINGS = new HashMap<>();
	static
	{
		try {
			// System.getProperty returns null when the property is unset, and
			// Integer.parseInt(null) throws NumberFormatException, so this one catch covers both
			// the missing and the malformed case; either way the cap becomes 10000. A value of 0
			// makes populate and append add no rows at all.
			maxResultSetSize = Integer.parseInt((System.getProperty(MAX_RESULT_SET_SIZE_PROPERTY)));
		}
		catch (NumberFormatException e) {
			maxResultSetSize = DEFAULT_MAX_RESULT_SET_SIZE;
		}

		// Static initializers run in textual order, so JDBC_TYPE_MAPPINGS is already constructed
		// when this call fills it.
		loadTypeMappings();
	}

	/**
	 * Merges two properties sources into one Properties object and then converts every entry into
	 * the integer map; because both sources load into the same object, a key present in both keeps
	 * the value read last.
	 */
	private static void loadTypeMappings() {
		Properties stringProperties = new Properties();
		// load default props from resources
		try {
			// Classpath defaults are loaded first so that the user file read next replaces them
			// key by key.
			stringProperties.load(SerializableResultSet.class.getResourceAsStream("/jdbc-type-mappings.properties"));
		} catch (IOException e) {
			// if defaults not found, carry on
		}

		// load custom props
		File userFile = new File(System.getProperty("user.home") + "/.readyapi/jdbc-type-mappings.properties");
		// The per-user file is optional; any failure while reading it is logged and the entries
		// already loaded from the classpath stay in effect.
		if (userFile.exists()) {
			FileInputStream inStream = null;
			try {
				inStream = new FileInputStream(userFile);
				stringProperties.load(inStream);
			} catch (Exception e) {
				log.warn("Couldn't load properties from user file " + userFile, e);
			} finally {
				// Closing in finally releases the file handle whether or not load succeeded; a
				// failure to close is ignored because the data has already been read.
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException ignored) {
					}
				}
			}
		}

		for (Map.Entry<Object, Object> entry : stringProperties.entrySet()) {
			// Every key and every value must be a decimal integer type code; otherwise parseInt
			// throws here while the class is being initialized.
			JDBC_TYPE_MAPPINGS.put(Integer.parseInt(entry.getKey().toString()), Integer.parseInt(entry.getValue().toString()));
		}
	}

	/**
	 * Describes the columns; populate and addColumn replace the whole object rather than editing
	 * it, so a reference obtained earlier from getMetaData does not see later changes.
	 */
	private RowSetMetaDataImpl metaData = new RowSetMetaDataImpl();
	/**
	 * Rows loaded so far, including rows flagged deleted; list index i holds cursor position i+1.
	 */
	private List<Row> rows;
	/**
	 * 1-based index into rows: 0 means before the first row, rows.size()+1 means after the last,
	 * and -1 is set while the insert row is current.
	 */
	private int cursorPosition;
	/**
	 * Number of the current row counting only visible rows; internalNext and internalPrevious step
	 * it by one, both ends reset it to 0, and getRow returns it when deleted rows are hidden.
	 */
	private int absolutePosition;
	/**
	 * Incremented by deleteRow; internalLast and negative absolute() targets subtract it from the
	 * physical row count to get the last visible row number.
	 */
	private int numberOfDeletedRows;
	/**
	 * Created lazily by moveToInsertRow with the column count at that moment and reused
	 * afterwards.
	 */
	private InsertRow insertRow;
	private boolean onInsertRow;
	/**
	 * Cursor position saved by moveToInsertRow and restored by moveToCurrentRow; insertRow also
	 * uses it as the list index for the new row.
	 */
	private int currentRow;
	/**
	 * Set by the getters; wasNull reports the value left by the most recent one.
	 */
	private boolean lastValueNull;
	/**
	 * Last source handed to populate; transient, so it is not written when the object is
	 * serialized, and unwrap and getSourceResultSet follow it.
	 */
	private transient ResultSet resultSet;
	/**
	 * Becomes true when a populate batch returns fewer rows than batchSize.
	 */
	private boolean sourceExhausted;
	/**
	 * Callback that next uses to obtain more rows; being transient it is null after
	 * deserialization, which isSourceExhausted reports as exhausted.
	 */
	private transient Callable<ResultSet> resultSetProvider;
	/**
	 * Maximum number of rows read by a single populate call.
	 */
	private int batchSize;

	private static final long serialVersionUID = 284732648L;
	static final int DEFAULT_FETCH_SIZE = 100;
	private static final String INVALID_CURSOR_POSITION_MESSAGE = "Invalid cursor position";
	/**
	 * Format arguments are the trimmed value, the column index and a type name.
	 */
	private static final String UNPARSEABLE_VALUE_MESSAGE = "Operation failed - value %s at index %d is not a valid %s";
	private static final String COLUMN_TYPE_MISMATCH_MESSAGE = "Operation failed - could not get value at index %d due to a type mismatch. Value: %s";
	private static final String WRONG_TYPE_MESSAGE = "Operation failed - value %s could not be coerced to SQL type %d";
	/**
	 * BIT appears here and in BOOLEAN_TYPES, so isNumeric and isBoolean both accept it.
	 */
	private static final List<Integer> NUMERIC_TYPES = Arrays.asList(Types.BIGINT, Types.TINYINT, Types.BIT, Types.NUMERIC, Types.DECIMAL, Types.INTEGER, Types.SMALLINT, Types.FLOAT, Types.REAL, Types.DOUBLE);
	/**
	 * Only these three codes count for isString; getTime additionally accepts LONGNVARCHAR through
	 * its own switch.
	 */
	private static final List<Integer> STRING_TYPES = Arrays.asList(Types.LONGVARCHAR, Types.CHAR, Types.VARCHAR);
	private static final List<Integer> BINARY_TYPES = Arrays.asList(Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY);
	private static final List<Integer> BOOLEAN_TYPES = Arrays.asList(Types.BOOLEAN, Types.BIT);
	private static final List<Integer> TEMPORAL_TYPES = Arrays.asList(Types.DATE, Types.TIME, Types.TIMESTAMP);
	private static final String STREAM_ERROR_MESSAGE = "Error reading from stream";
	private static final String INVALID_COLUMN_INDEX_MESSAGE = "Invalid column index: %d";
	private static final String NOT_SUPPORTED_MESSAGE = "Operation not supported";
	private static final String NULL_RESULT_SET_MESSAGE = "ResultSet is null";
	private static final String CANNOT_MOVE_BACKWARD_MESSAGE = "Cannot move backward: ResultSet type is TYPE_FORWARD_ONLY";
	private static final String INVALID_OPERATION_MESSAGE = "Invalid operation - cursor is on insert row";
	private static final String FORWARD_ONLY_MESSAGE = "Invalid operation for ResultSet with type TYPE_FORWARD_ONLY";

	/**
	 * Produces an empty set with no columns; initParams prepares the BaseRowSet parameter storage
	 * that insertRow later reads through getParams.
	 */
	public SerializableResultSet() throws SQLException {
		initParams();
		initContainer();
		initProperties();
		onInsertRow = false;
		insertRow = null;
		batchSize = DEFAULT_FETCH_SIZE;
	}

	/**
	 * Uses the default batch of 100 rows per populate call.
	 */
	public SerializableResultSet(ResultSet sourceResultSet) throws SQLException {
		this(sourceResultSet, DEFAULT_FETCH_SIZE);
	}

	/**
	 * this() must run first so the row list exists, and batchSize must be assigned before populate
	 * because populate reads it to size the first batch.
	 */
	public SerializableResultSet(ResultSet sourceResultSet, int batchSize) throws SQLException {
		this();
		this.batchSize = batchSize;
		// Only the first batch is read here; further rows are loaded by next once
		// setResultSetProvider has supplied a callback.
		populate(sourceResultSet);
		cursorPosition = 0;
		absolutePosition = 0;
	}

	/**
	 * The initial capacity is only a sizing hint; the list grows past it freely.
	 */
	private void initContainer() {
		rows = new ArrayList<>(DEFAULT_FETCH_SIZE);
		cursorPosition = 0;
		absolutePosition = 0;
		numberOfDeletedRows = 0;
	}

	/**
	 * Scroll-insensitive type lets first, last, absolute, relative and previous run, since they
	 * reject TYPE_FORWARD_ONLY; CONCUR_UPDATABLE lets moveToInsertRow proceed; showDeleted false
	 * makes navigation skip rows flagged deleted.
	 */
	private void initProperties() throws SQLException {
		setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
		setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		setConcurrency(ResultSet.CONCUR_UPDATABLE);
		setShowDeleted(false);
		setQueryTimeout(0);
		setMaxRows(0);
		setMaxFieldSize(0);
		setEscapeProcessing(true);
	}

	@Override
	public void setCommand(String command) throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Appends up to batchSize rows from sourceSet to the existing rows, which are never cleared
	 * here, while metaData is rebuilt from this source each call, so all rows are afterwards read
	 * against the latest source's column types.
	 */
	void populate(ResultSet sourceSet) throws SQLException {
		if (sourceSet == null) {
			throw new SQLException(NULL_RESULT_SET_MESSAGE);
		}
		// Cleared before reading so that a failed read does not leave a stale exhausted flag from
		// an earlier batch.
		sourceExhausted = false;
		Map<String, Class<?>> typeMap = getTypeMap();
		resultSet = sourceSet;
		ResultSetMetaData resultSetMetaData = sourceSet.getMetaData();
		metaData = new RowSetMetaDataImpl();
		// Column types are stored after mapping through JDBC_TYPE_MAPPINGS, so the branches below
		// switch on the mapped type, not the type the source reported.
		initMetaData(metaData, resultSetMetaData);
		int columnCount = metaData.getColumnCount();
		int populatedRowCount = 0;
		// The batch and cap counters are tested before sourceSet.next(), so when a limit is hit no
		// row is consumed from the source and dropped. Example: batchSize 100, cap 10000 and 9950
		// rows held gives 50 new rows before the cap stops the loop.
		while (populatedRowCount < batchSize && rows.size() < maxResultSetSize && sourceSet.next()) {
			Row nextRow = new Row(columnCount);
			for (int i = 1; i <= columnCount; i++) {
				Object value;
				int columnType = metaData.getColumnType(i);
				if (columnType == Types.TIMESTAMP) {
					// The copy holds the value's milliseconds, so any precision finer than a
					// millisecond in the source Timestamp is dropped.
					Timestamp timestamp = sourceSet.getTimestamp(i);
					value = timestamp == null ? null : new Timestamp(timestamp.getTime());
				}
				else if (columnType == Types.DATE) {
					Date date = sourceSet.getDate(i);
					value = date == null ? null : new Date(date.getTime());
				}
				else if (columnType == Types.DECIMAL || columnType == Types.FLOAT || columnType == Types.DOUBLE) {
					// DECIMAL, FLOAT and DOUBLE values are stored as BigDecimal, so getObject
					// returns BigDecimal for them and the numeric getters convert without parsing
					// text.
					value = sourceSet.getBigDecimal(i);
				}
				else if (columnType == Types.VARCHAR) {
					value = sourceSet.getString(i);
				}
				else if (columnType == Types.BLOB) {
					// LOB columns are converted by Lobs before storing, so the row holds its own
					// object rather than the driver's locator.
					value = Lobs.convertToSerialBlob(sourceSet.getBlob(i));
				}
				else if (columnType == Types.CLOB) {
					value = Lobs.convertToSerialClob(sourceSet.getClob(i));
				}
				else {
					// The type-map overload of getObject is used only when the map has entries.
					if (typeMap == null || typeMap.isEmpty()) {
						value = sourceSet.getObject(i);
					}
					else {
						value = sourceSet.getObject(i, typeMap);
					}
					// Structured, LOB and array values are wrapped in the javax.sql.rowset.serial
					// classes, which implement Serializable, so the row can be written out with
					// the rest of the set.
					if (value instanceof Struct) {
						value = new SerialStruct((Struct) value, typeMap);
					}
					else if (value instanceof SQLData) {
						value = new SerialStruct((SQLData) value, typeMap);
					}
					else if (value instanceof Blob) {
						value = Lobs.convertToSerialBlob((Blob) value);
					}
					else if (value instanceof Clob) {
						value = Lobs.convertToSerialClob((Clob) value);
					}
					else if (value instanceof Array) {
						// A non-null map, even an empty one, selects the SerialArray constructor
						// that takes the map.
						if (typeMap != null) {
							value = new SerialArray((Array) value, typeMap);
						} else {
							value = new SerialArray((Array) value);
						}
					}
				}
				// Column indexes passed to the Row are 1-based, matching JDBC.
				nextRow.initColumnObject(i, value);
			}
			populatedRowCount++;
			rows.add(nextRow);
		}
		// A short batch means the source ran dry; a full one leaves the source open so next will
		// ask the provider again. Example: batchSize 100 and 37 rows read gives true, 100 rows
		// read gives false.
		sourceExhausted = populatedRowCount < batchSize;
	}

	/**
	 * Copies each column's description from the source; the mapped column type is written through
	 * setMetaDataColumnType so the type table applies here.
	 */
	private void initMetaData(RowSetMetaDataImpl rowSetMetaData, ResultSetMetaData sourceMetaData) throws SQLException {
		int columnCount = sourceMetaData.getColumnCount();
		rowSetMetaData.setColumnCount(columnCount);
		for (int i = 1; i <= columnCount; i++) {
			rowSetMetaData.setNullable(i, sourceMetaData.isNullable(i));
			rowSetMetaData.setAutoIncrement(i, sourceMetaData.isAutoIncrement(i));
			rowSetMetaData.setCaseSensitive(i, sourceMetaData.isCaseSensitive(i));
			rowSetMetaData.setCurrency(i, sourceMetaData.isCurrency(i));
			rowSetMetaData.setSigned(i, sourceMetaData.isSigned(i));
			rowSetMetaData.setSearchable(i, sourceMetaData.isSearchable(i));
			// Display size, precision and scale are clamped to at least 0 because
			// RowSetMetaDataImpl throws SQLException for negative values in these setters.
			int displaySize = Math.max(sourceMetaData.getColumnDisplaySize(i), 0);
			rowSetMetaData.setColumnDisplaySize(i, displaySize);
			rowSetMetaData.setColumnLabel(i, sourceMetaData.getColumnLabel(i));
			rowSetMetaData.setColumnName(i, sourceMetaData.getColumnName(i));
			rowSetMetaData.setSchemaName(i, sourceMetaData.getSchemaName(i));
			int precision = Math.max(sourceMetaData.getPrecision(i), 0);
			rowSetMetaData.setPrecision(i, precision);
			int scale = Math.max(sourceMetaData.getScale(i), 0);
			rowSetMetaData.setScale(i, scale);
			rowSetMetaData.setTableName(i, sourceMetaData.getTableName(i));
			rowSetMetaData.setCatalogName(i, sourceMetaData.getCatalogName(i));
			setMetaDataColumnType(rowSetMetaData, i, sourceMetaData.getColumnType(i));
			rowSetMetaData.setColumnTypeName(i, sourceMetaData.getColumnTypeName(i));
		}
	}

	@Override
	public int hashCode() {
		int metaDataHashCode = 0;
		try {
			metaDataHashCode += metaData.getColumnCount() * 17;
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				metaDataHashCode += metaData.getColumnType(i);
			}
		} catch (SQLException e) {
			// ignore SQL exceptions silently
		}
		return metaDataHashCode + rows.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SerializableResultSet)) {
			return false;
		}
		SerializableResultSet that = (SerializableResultSet) obj;
		if (that.rows.size() != rows.size()) {
			return false;
		}
		if (metaDataEqual(metaData, that.metaData) && rows.equals(that.rows)) {
			return true;
		}
		return false;
	}

	/**
	 * Only column count, names and types are compared; labels, table names and other attributes
	 * are ignored, and a SQLException counts as not equal.
	 */
	private boolean metaDataEqual(ResultSetMetaData firstData, ResultSetMetaData secondData) {
		try {
			if (firstData.getColumnCount() != secondData.getColumnCount()) {
				return false;
			}
			for (int i = 1; i <= firstData.getColumnCount(); i++) {
				if (!firstData.getColumnName(i).equals(secondData.getColumnName(i)) ||
						firstData.getColumnType(i) != secondData.getColumnType(i)) {
					return false;
				}
			}
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public boolean next() throws SQLException {
		boolean preliminaryNext = false;
		if (hasMoreResults()) {
			preliminaryNext = internalNext();
		}
		if (preliminaryNext) {
			return true;
		}
		if (isSourceExhausted()) {
			return false;
		}
		// Captured after the failed internalNext, so it holds the after-last position. Example:
		// 100 rows and the cursor on row 100; internalNext moves it to 101 and returns false, so
		// 101 is saved here.
		int oldCursorPosition = cursorPosition;
		ResultSet source;
		try {
			source = resultSetProvider.call();
		}
		catch (Exception e) {
			throw new SQLException("Could not get more data from source ResultSet", e);
		}
		// A null source ends this call without marking the source exhausted, so the following next
		// asks the provider again.
		if (source == null) {
			return false;
		}
		// A SerializableResultSet source is merged by append, which copies its rows within the cap
		// and leaves this set's metaData, resultSet and sourceExhausted unchanged; any other
		// source goes through populate, which replaces them.
		if (source instanceof SerializableResultSet) {
			append((SerializableResultSet) source);
		}
		else {
			populate(source);
		}
		// Steps back one from the saved position so the retry lands on the first new row.
		// Continuing the example: 100 more rows give 200, the cursor is set to 100, and
		// internalNext moves it to 101.
		cursorPosition = Math.max(oldCursorPosition - 1, -1);
		if (hasMoreResults() && internalNext()) {
			return true;
		}
		return false;
	}

	/**
	 * True when the cursor is before the first row or on a loaded row (0 through size); false
	 * after the last row (size+1) and on the insert row (-1).
	 */
	private boolean hasMoreResults() {
		if (cursorPosition >= 0 && cursorPosition < getNumberOfRows() + 1) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Advances one position, then keeps advancing over rows flagged deleted while showDeleted is
	 * false; stepping past the last row parks the cursor at size+1 and returns false. Example:
	 * three rows with row 2 deleted and the cursor on row 1 ends on row 3 and returns true.
	 */
	private boolean internalNext() throws SQLException {
		boolean hasMore = false;
		do {
			if (cursorPosition < getNumberOfRows()) {
				cursorPosition++;
				hasMore = true;
			}
			else if (cursorPosition == getNumberOfRows()) {
				cursorPosition++; // Moves the cursor to the end.
				hasMore = false;
				break;
			}
		} while (cursorPosition <= rows.size() && !getShowDeleted() && rowDeleted());
		if (hasMore) {
			// A whole call counts as one visible step, so skipping hidden deleted rows still
			// increases absolutePosition by exactly one.
			absolutePosition++;
		}
		else {
			absolutePosition = 0;
		}
		return hasMore;
	}

	@Override
	public void close() throws SQLException {
		cursorPosition = 0;
		absolutePosition = 0;
		numberOfDeletedRows = 0;
		rows.clear();
	}

	@Override
	public boolean wasNull() throws SQLException {
		return lastValueNull;
	}

	/**
	 * Rejects only before-first and after-last; since both checks need at least one row, cursor 0
	 * passes on an empty set, and the insert row position -1 always passes, which lets updates
	 * reach the insert row.
	 */
	private void checkCursorPosition() throws SQLException {
		if (!isAfterLast() && !isBeforeFirst()) {
			return;
		}
		throw new SQLException(INVALID_CURSOR_POSITION_MESSAGE);
	}

	/**
	 * Linear, case-insensitive search over column names, not labels; the first match wins, so
	 * duplicate names resolve to the lowest index, and an unknown name throws SQLException.
	 */
	private int getColumnIndexByName(String name) throws SQLException {
		metaData = (RowSetMetaDataImpl) getMetaData();
		int columnCount = metaData.getColumnCount();
		for (int i = 1; i <= columnCount; i++) {
			String columnName = metaData.getColumnName(i);
			if (columnName != null && name.equalsIgnoreCase(columnName))
			{
				return i;
			}
		}
		throw new SQLException("Invalid column name");
	}

	/**
	 * Returns the insert row while it is current, otherwise the row at cursorPosition-1; callers
	 * check the cursor first through checkCanAccessIndex or checkCursorPosition.
	 */
	private ColumnAccess getCurrentRow() {
		return onInsertRow ? insertRow : rows.get(cursorPosition - 1);
	}

	@Override
	public String getString(int index) throws SQLException {
		Object value = checkValidStatusAndGetValue(index);
		if (value == null) {
			lastValueNull = true;
			return null;
		}
		return value.toString();
	}

	@Override
	public boolean getBoolean(int index) throws SQLException {
		Object value = checkValidStatusAndGetValue(index);
		if (value == null) {
			lastValueNull = true;
			return false;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		try {
			if (Double.parseDouble(value.toString()) != 0) {
				return true;
			}
			else {
				return false;
			}
		}
		catch (NumberFormatException e) {
			// throwBadValueException always throws, so the cast only satisfies the compiler and
			// never runs on a value.
			return (Boolean) throwBadValueException(index, value, "boolean or numeric");
		}
	}

	/**
	 * Declared to return Object so callers can write it as a return expression; it never returns
	 * normally.
	 */
	private Object throwBadValueException(int index, Object value, String typeName) throws SQLException {
		throw new SQLException(String.format(UNPARSEABLE_VALUE_MESSAGE, value.toString().trim(), index, typeName));
	}

	@Override
	public byte getByte(int index) throws SQLException {
		Object value = checkValidStatusAndGetValue(index);
		if (value == null) {
			lastValueNull = true;
			return 0;
		}
		try {
			return Byte.valueOf(value.toString());
		}
		catch (NumberFormatException e) {
			return (Byte) throwBadValueException(index, value, "byte");
		}
	}

	@Override
	public short getShort(int index) throws SQLException {
		Object value = checkValidStatusAndGetValue(index);
		if (value == null) {
			lastValueNull = true;
			return 0;
		}
		try {
			return Short.valueOf(value.toString().trim());
		}
		catch (NumberFormatException e) {
			return (Short) throwBadValueException(index, value, "short");
		}
	}

	@Override
	public int getInt(int index) throws SQLException {
		Object value = checkValidStatusAndGetValue(index);
		if (value == null) {
			lastValueNull = true;
			return 0;
		}
		try {
			return getBigDecimal(value).intValue();
		}
		catch (NumberFormatException e) {
			return (Integer) throwBadValueException(index, value, "integer");
		}
	}

	/**
	 * Reuses a stored BigDecimal as is; other values are parsed from their trimmed text, so a
	 * Boolean or a date throws NumberFormatException, which the callers turn into SQLException.
	 */
	private BigDecimal getBigDecimal(Object value) {
		return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
	}

	@Override
	public long getLong(int index) throws SQLException {
		Object value = checkValidStatusAndGetValue(index);
		if (value == null) {
			lastValueNull = true;
			return 0;
		}
		try {
			return getBigDecimal(value).longValue();
		}
		catch (NumberFormatException e) {
			return (Integer) throwBadValueException(index, value, "long");
		}
	}

	/**
	 * Validates the cursor and index, clears the null flag, then reads the current row; the caller
	 * sets the flag again when the returned value is null.
	 */
	private Object checkValidStatusAndGetValue(int index) throws SQLException {
		checkCanAccessIndex(index);
		lastValueNull = false;
		return getCurrentRow().getColumnObject(index);
	}

	@Override
	public float getFloat(int index) throws SQLException {
		Object value = checkValidStatusAndGetValue(index);
		if (value == null) {
			lastValueNull = true;
			return 0;
		}
		try {
			return getBigDecimal(value).floatValue();
		}
		catch (NumberFormatException e) {
			return (Float) throwBadValueException(index, value, "float");
		}
	}

	@Override
	public double getDouble(int index) throws SQLException {
		Object value = checkValidStatusAndGetValue(index);
		if (value == null) {
			lastValueNull = true;
			return 0;
		}
		try {
			return getBigDecimal(value).doubleValue();
		}
		catch (NumberFormatException e) {
			return (Float) throwBadValueException(index, value, "double");
		}
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(int index, int scale) throws SQLException {
		Object value = checkValidStatusAndGetValue(index);
		if (value == null) {
			lastValueNull = true;
			return new BigDecimal(0);
		}
		return getBigDecimal(index).setScale(scale);
	}

	@Override
	public byte[] getBytes(int index) throws SQLException {
		checkCanAccessIndex(index);
		int columnType = metaData.getColumnType(index);
		Object columnObject = getCurrentRow().getColumnObject(index);
		if (isBinary(columnType)) {
			return (byte[]) columnObject;
		}
		else if (columnObject instanceof Blob) {
			Blob blob = (Blob) columnObject;
			return blob.getBytes(1, (int) blob.length());
		}
		else {
			throw makeTypeMismatchException(index, "byte[]");
		}
	}

	@Override
	public Date getDate(int index) throws SQLException {
		Object value = checkValidStatusAndGetValue(index);
		if (value == null) {
			lastValueNull = true;
			return null;
		}
		int columnType = metaData.getColumnType(index);
		if (isString(columnType)) {
			try {
				// The default-style date format of the JVM's default locale decides which text is
				// accepted, so the same string can parse on one machine and fail on another.
				DateFormat dateFormat = DateFormat.getDateInstance();
				return new Date(dateFormat.parse(value.toString()).getTime());
			} catch (ParseException e) {
				throw makeTypeMismatchException(index, "Date");
			}
		}
		else if (columnType == Types.DATE) {
			return (Date) value;
		}
		else if (columnType == Types.TIMESTAMP) {
			long timeInMillis = ((Timestamp) value).getTime();
			return new Date(timeInMillis);
		}
		else {
			throw makeTypeMismatchException(index, "Date");
		}
	}

	@Override
	public Time getTime(int index) throws SQLException {
		Object value = checkValidStatusAndGetValue(index);
		if (value == null) {
			lastValueNull = true;
			return null;
		}
		switch (metaData.getColumnType(index)) {
			case Types.LONGNVARCHAR:
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
				try {
					DateFormat dateFormat = DateFormat.getTimeInstance();
					return new Time(dateFormat.parse(value.toString()).getTime());
				} catch (ParseException e) {
					throw makeTypeMismatchException(index, "Time");
				}
			case Types.TIME:
				return (Time) value;
			case Types.TIMESTAMP:
				long timestampAsLong = ((Timestamp) value).getTime();
				return new Time(timestampAsLong);
			default:
				throw makeTypeMismatchException(index, "Time");
		}
	}

	@Override
	public Timestamp getTimestamp(int index) throws SQLException {
		Object value = checkValidStatusAndGetValue(index);
		if (value == null) {
			lastValueNull = true;
			return null;
		}
		if (value instanceof Timestamp) {
			return (Timestamp) value;
		}
		else if (value instanceof String) {
			try {
				DateFormat dateFormatter = DateFormat.getDateTimeInstance();
				return new Timestamp(dateFormatter.parse(value.toString()).getTime());
			} catch (ParseException e) {
				throw makeTypeMismatchException(index, "Timestamp");
			}
		} else {
			switch (metaData.getColumnType(index)) {
				case Types.DATE:
					return new Timestamp(((Date) value).getTime());
				case Types.TIME:
					return new Timestamp(((Time) value).getTime());
				default:
					throw makeTypeMismatchException(index, "Timestamp");
			}
		}
	}

	@Override
	public InputStream getAsciiStream(int index) throws SQLException {
		asciiStream = null;
		checkCanAccessIndex(index);
		Object value = getCurrentRow().getColumnObject(index);
		if (value == null) {
			lastValueNull=true;
			return null;
		}
		try {
			if (isString(metaData.getColumnType(index))) {
				asciiStream = new ByteArrayInputStream(((String) value).getBytes("ASCII"));
			} else {
				throw makeTypeMismatchException(index, "ASCII stream");
			}
		} catch (UnsupportedEncodingException e) {
			throw new SQLException(e.getMessage());
		}
		return asciiStream;
	}

	@Override
	@Deprecated
	public InputStream getUnicodeStream(int index) throws SQLException {
		unicodeStream = null;
		checkCanAccessIndex(index);
		Object value = getCurrentRow().getColumnObject(index);
		if (value == null) {
			lastValueNull = true;
			return null;
		}
		if (value instanceof String) {
			try {
				unicodeStream = new ByteArrayInputStream(value.toString().getBytes("UTF-8"));
			}
			catch (UnsupportedEncodingException e) {
				return null;
			}
			return unicodeStream;
		}
		else if (value instanceof byte[]) {
			unicodeStream = new ByteArrayInputStream((byte[]) value);
			return unicodeStream;
		}
		else {
			throw makeTypeMismatchException(index, "Unicode stream");
		}

	}

	@Override
	public InputStream getBinaryStream(int index) throws SQLException {
		binaryStream = null;
		checkCanAccessIndex(index);
		if (!isBinary(metaData.getColumnType(index))) {
			throw makeTypeMismatchException(index, "Binary stream");
		}
		Object value = getCurrentRow().getColumnObject(index);
		if (value == null) {
			lastValueNull = true;
			return null;
		}
		binaryStream = new ByteArrayInputStream((byte[]) value);
		return binaryStream;
	}

	@Override
	public String getString(String parameterName) throws SQLException {
		return getString(getColumnIndexByName(parameterName));
	}

	@Override
	public boolean getBoolean(String parameterName) throws SQLException {
		return getBoolean(getColumnIndexByName(parameterName));
	}

	@Override
	public byte getByte(String parameterName) throws SQLException {
		return getByte(getColumnIndexByName(parameterName));
	}

	@Override
	public short getShort(String parameterName) throws SQLException {
		return getShort(getColumnIndexByName(parameterName));
	}

	@Override
	public int getInt(String parameterName) throws SQLException {
		return getInt(getColumnIndexByName(parameterName));
	}

	@Override
	public long getLong(String parameterName) throws SQLException {
		return getLong(getColumnIndexByName(parameterName));
	}

	@Override
	public float getFloat(String parameterName) throws SQLException {
		return getFloat(getColumnIndexByName(parameterName));
	}

	@Override
	public double getDouble(String parameterName) throws SQLException {
		return getDouble(getColumnIndexByName(parameterName));
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		return getBigDecimal(getColumnIndexByName(columnLabel), scale);
	}

	@Override
	public byte[] getBytes(String columnLabel) throws SQLException {
		return getBytes(getColumnIndexByName(columnLabel));
	}

	@Override
	public Date getDate(String columnLabel) throws SQLException {
		return getDate(getColumnIndexByName(columnLabel));
	}

	@Override
	public Time getTime(String columnLabel) throws SQLException {
		return getTime(getColumnIndexByName(columnLabel));
	}

	@Override
	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return getTimestamp(getColumnIndexByName(columnLabel));
	}

	@Override
	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		return getAsciiStream(getColumnIndexByName(columnLabel));
	}

	@Override
	@Deprecated
	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return getUnicodeStream(getColumnIndexByName(columnLabel));
	}

	@Override
	public InputStream getBinaryStream(String parameterName) throws SQLException {
		return getBinaryStream(getColumnIndexByName(parameterName));
	}

	@Override
	public SQLWarning getWarnings() {
		return null;
	}

	@Override
	public void clearWarnings() {
		// NOP
	}

	@Override
	public String getCursorName() throws SQLException {
		throw new SQLException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return metaData;
	}

	@Override
	public Object getObject(int index) throws SQLException {
		Object value = checkValidStatusAndGetValue(index);
		if (value == null) {
			lastValueNull = true;
			return null;
		}
		if (value instanceof Struct) {
			Struct struct = (Struct) value;
			// Without a map or without an entry for the type name, the Struct itself falls through
			// and is returned.
			Class sqlType = getTypeMap() == null ? null : getTypeMap().get(struct.getSQLTypeName());
			if (sqlType != null) {
				try {
					SQLData sqlData = (SQLData) sqlType.newInstance();
					Object[] attributes = struct.getAttributes(getTypeMap());
					SQLInputImpl sqlInput = new SQLInputImpl(attributes, getTypeMap());
					sqlData.readSQL(sqlInput, struct.getSQLTypeName());
					return sqlData;
				} catch (Exception e) {
					throw new SQLException("Unable to Instantiate: ", e);
				}
			}
		}
		return value;
	}

	@Override
	public Object getObject(String columnName) throws SQLException {
		return getObject(getColumnIndexByName(columnName));
	}

	@Override
	public int findColumn(String columnName) throws SQLException {
		return getColumnIndexByName(columnName);
	}

	@Override
	public Reader getCharacterStream(int index) throws SQLException {
		checkCanAccessIndex(index);
		if (isBinary(metaData.getColumnType(index))) {
			Object value = getCurrentRow().getColumnObject(index);
			if (value == null) {
				lastValueNull = true;
				return null;
			}
			charStream = new InputStreamReader(new ByteArrayInputStream((byte[]) value));
		}
		else if (isString(metaData.getColumnType(index))) {
			Object value = getCurrentRow().getColumnObject(index);
			if (value == null) {
				lastValueNull = true;
				return null;
			}
			charStream = new StringReader(value.toString());
		}
		else {
			throw makeTypeMismatchException(index, "Character stream");
		}
		return charStream;
	}

	@Override
	public Reader getCharacterStream(String parameterName) throws SQLException {
		return getCharacterStream(getColumnIndexByName(parameterName));
	}

	@Override
	public BigDecimal getBigDecimal(int index) throws SQLException {
		Object value = checkValidStatusAndGetValue(index);
		if (value == null) {
			lastValueNull=true;
			return null;
		}
		try {
			return new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			throw makeTypeMismatchException(index, "BigDecimal");
		}
	}

	@Override
	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return getBigDecimal(getColumnIndexByName(parameterName));
	}

	/**
	 * Counts every loaded row, deleted and inserted ones included, not the rows the source may
	 * still hold.
	 */
	public int size() {
		return getNumberOfRows();
	}

	@Override
	public boolean isBeforeFirst() throws SQLException {
		if (cursorPosition == 0 && getNumberOfRows() > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean isAfterLast() throws SQLException {
		if ((cursorPosition == (getNumberOfRows() + 1)) && getNumberOfRows() > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean isFirst() throws SQLException {
		int originalPosition = cursorPosition;
		int originalAbsolutePosition = absolutePosition;
		internalFirst();
		if (cursorPosition == originalPosition) {
			return true;
		}
		cursorPosition = originalPosition;
		absolutePosition = originalAbsolutePosition;
		return false;
	}

	@Override
	public boolean isLast() throws SQLException {
		int originalPosition = cursorPosition;
		int originalAbsoluePosition = absolutePosition;
		boolean originalShowDeleted = getShowDeleted();
		setShowDeleted(true);
		internalLast();
		if (cursorPosition == originalPosition) {
			setShowDeleted(originalShowDeleted);
			return true;
		}
		setShowDeleted(originalShowDeleted);
		cursorPosition = originalPosition;
		absolutePosition = originalAbsoluePosition;
		return false;
	}

	@Override
	public void beforeFirst() throws SQLException {
		if (getType() == ResultSet.TYPE_FORWARD_ONLY) {
			throw new SQLException(FORWARD_ONLY_MESSAGE);
		}
		cursorPosition = 0;
		absolutePosition = 0;
	}

	@Override
	public void afterLast() throws SQLException {
		if (getNumberOfRows() > 0) {
			cursorPosition = getNumberOfRows() + 1;
			absolutePosition = 0;
		}
	}

	@Override
	public boolean first() throws SQLException {
		if (getType() == ResultSet.TYPE_FORWARD_ONLY) {
			throw new SQLException(FORWARD_ONLY_MESSAGE);
		}
		return internalFirst();
	}

	/**
	 * Places the cursor on row 1 and, if that row is deleted and hidden, walks forward with
	 * internalNext; on success absolutePosition is set to 1. Example: rows 1 and 2 deleted, row 3
	 * visible, ends on row 3 with absolutePosition 1. An empty set returns false without moving.
	 */
	private boolean internalFirst() throws SQLException {
		boolean isFirst = false;
		if (getNumberOfRows() > 0) {
			cursorPosition = 1;
			if (!getShowDeleted() && rowDeleted()) {
				isFirst = internalNext();
			}
			else {
				isFirst = true;
			}
		}
		if (isFirst) {
			absolutePosition = 1;
		}
		else {
			absolutePosition = 0;
		}
		return isFirst;
	}

	@Override
	public boolean last() throws SQLException {
		if (getType() == ResultSet.TYPE_FORWARD_ONLY) {
			throw new SQLException(FORWARD_ONLY_MESSAGE);
		}
		return internalLast();
	}

	private boolean internalLast() throws SQLException {
		// Jumps to the physical last row and, if it is deleted and hidden, walks back with
		// internalPrevious; the short-circuit means rowDeleted is asked only when deleted rows are
		// hidden. The visible number is rows minus deletions: 10 rows with 2 deleted give 8.
		boolean returnValue = false;
		if (getNumberOfRows() > 0) {
			cursorPosition = getNumberOfRows();
			returnValue = getShowDeleted() || !rowDeleted() || internalPrevious();
		}
		if (returnValue) {
			absolutePosition = getNumberOfRows() - numberOfDeletedRows;
		}
		else {
			absolutePosition = 0;
		}
		return returnValue;
	}

	@Override
	public int getRow() throws SQLException {
		return
		(
				(getNumberOfRows() > 0)     			&&
				(cursorPosition > 0)                    &&
				(cursorPosition < (getNumberOfRows()+1)) &&
				(!getShowDeleted())                     &&
				(!(rowDeleted()))
		)
				? absolutePosition
						:
							(
								(getShowDeleted())       ?
										cursorPosition :
										0
							);
	}

	@Override
	public boolean absolute(int row) throws SQLException {
		if (row == 0 || getType() == ResultSet.TYPE_FORWARD_ONLY) {
			throw new SQLException(FORWARD_ONLY_MESSAGE);
		}
		if (row > 0) {
			if (row > getNumberOfRows()) {
				afterLast();
				return false;
			}
			else {
				// absolutePosition 0 or less means the cursor is not on a counted row, so counting
				// restarts from the first visible row.
				if (absolutePosition <= 0) {
					internalFirst();
				}
			}
		}
		else {
			// Example: 10 rows, none deleted: -1 gives 10, -10 gives 1, and -11 gives 0, which
			// sends the cursor before the first row.
			row = getNumberOfRows() - numberOfDeletedRows + row + 1;
			if (row <= 0) {
				beforeFirst();
				return false;
			}
			else {
				// Whenever absolutePosition is not negative, the walk starts from the last visible
				// row and moves backward.
				if (absolutePosition >= 0) {
					internalLast();
				}
			}
		}
		while (true) {
			if (absolutePosition == row) {
				break;
			}
			if (absolutePosition < row) {
				if (!internalNext()) {
					break;
				}
			}
			else {
				if (!internalPrevious()) {
					break;
				}
			}
		}
		// True unless the walk ended before the first or after the last row.
		return (isAfterLast() || isBeforeFirst()) ? false : true;
	}

	@Override
	public boolean relative(int offset) throws SQLException {
		if (getType() != ResultSet.TYPE_FORWARD_ONLY) {
			if ((getNumberOfRows() == 0) || isBeforeFirst() || isAfterLast()) {
				throw new SQLException("Invalid ResultSet positition for operation");
			}
			if (offset == 0) {
				return true;
			}
			if (offset > 0) {
				if ((cursorPosition + offset) > getNumberOfRows() ) {
					afterLast();
				}
				else {
					for (int i = 0; i < offset; i++) {
						if (!internalNext()) {
							break;
						}
					}
				}
			}
			else {
				if ((cursorPosition + offset) < 0) {
					beforeFirst();
				}
				else {
					for (int i = offset; i < 0; i++) {
						if (!internalPrevious()) {
							break;
						}
					}
				}
			}
			return (isAfterLast() || isBeforeFirst()) ? false : true;
		}
		throw new SQLException(FORWARD_ONLY_MESSAGE);
	}

	@Override
	public boolean previous() throws SQLException {
		if (getType() == ResultSet.TYPE_FORWARD_ONLY) {
			throw new SQLException(CANNOT_MOVE_BACKWARD_MESSAGE);
		}
		if ((cursorPosition >= 0) && (cursorPosition <= (getNumberOfRows() + 1))) {
			return internalPrevious();
		}
		throw new SQLException(INVALID_CURSOR_POSITION_MESSAGE);
	}

	/**
	 * Mirror of internalNext: moves back one position, keeps going over hidden deleted rows, and
	 * stepping back from row 1 parks the cursor at 0 and returns false with absolutePosition
	 * reset.
	 */
	private boolean internalPrevious() throws SQLException {
		boolean movedPrevious = false;
		do {
			if (cursorPosition > 1) {
				cursorPosition--;
				movedPrevious = true;
			}
			else if (cursorPosition == 1) {
				cursorPosition--;
				// Moves the cursor to the beginning.
				movedPrevious = false;
				break;
			}
		} while (!getShowDeleted() && rowDeleted());
		if (movedPrevious) {
			absolutePosition--;
		}
		else {
			absolutePosition = 0;
		}
		return movedPrevious;
	}

	@Override
	public boolean rowUpdated() throws SQLException {
		checkCursorPosition();
		if (onInsertRow) {
			throw new SQLException(INVALID_OPERATION_MESSAGE);
		}
		return ((Row) getCurrentRow()).getUpdated();
	}

	/**
	 * Row keeps per-column flags 0-based, so the JDBC 1-based index is reduced by one.
	 */
	private boolean columnUpdated(int columnIndex) throws SQLException {
		checkCursorPosition();
		if (onInsertRow) {
			throw new SQLException(INVALID_OPERATION_MESSAGE);
		}
		return ((Row) getCurrentRow()).getColUpdated(columnIndex - 1);
	}

	public boolean columnUpdated(String columnName) throws SQLException {
		return columnUpdated(getColumnIndexByName(columnName));
	}

	@Override
	public boolean rowInserted() throws SQLException {
		checkCursorPosition();
		if (onInsertRow) {
			throw new SQLException(INVALID_OPERATION_MESSAGE);
		}
		return ((Row) getCurrentRow()).getInserted();
	}

	@Override
	public boolean rowDeleted() throws SQLException {
		if (isAfterLast() || isBeforeFirst() || onInsertRow) {
			throw new SQLException(INVALID_CURSOR_POSITION_MESSAGE);
		}
		return ((Row) getCurrentRow()).getDeleted();
	}

	/**
	 * Type-class checks used by the getters and converters are plain membership tests on the
	 * constant lists above.
	 */
	private boolean isNumeric(int columnType) {
		return NUMERIC_TYPES.contains(columnType);
	}

	private boolean isString(int columnType) {
		return STRING_TYPES.contains(columnType);
	}

	private boolean isBoolean(int columnType) {
		return BOOLEAN_TYPES.contains(columnType);
	}

	private boolean isBinary(int columnType) {
		return BINARY_TYPES.contains(columnType);
	}

	private boolean isTemporal(int columnType) {
		return TEMPORAL_TYPES.contains(columnType);
	}

	/**
	 * Converts an updater's value to the column's type: the same type keeps the value, a string
	 * column gets String.valueOf, and a numeric column parses the value's text into that column's
	 * Java type. Example: updateInt(5) into DECIMAL stores BigDecimal 5; updateDouble(2.5) into
	 * INTEGER fails Integer.valueOf and throws SQLException.
	 */
	private Object convertNumeric(Object value, int currentType, int desiredType) throws SQLException {
		if (currentType == desiredType) {
			return value;
		}
		else if (isString(desiredType)) {
			return String.valueOf(value);
		}
		else if (isNumeric(desiredType)) {
			try {
				switch (desiredType) {
					case Types.BIGINT:
						return Long.valueOf(value.toString().trim());
					case Types.TINYINT:
						return Byte.valueOf(value.toString().trim());
					case Types.BIT:
						// A BIT column stores a Boolean: any non-zero integer text gives true, and
						// non-integer text such as "1.5" fails and ends in SQLException.
						if (Integer.parseInt(value.toString().trim()) != 0) {
							return true;
						}
						else {
							return false;
						}
					case Types.NUMERIC:
					case Types.DECIMAL:
						return new BigDecimal(value.toString().trim());
					case Types.INTEGER:
						return Integer.valueOf(value.toString().trim());
					case Types.SMALLINT:
						return Short.valueOf(value.toString().trim());
					case Types.FLOAT:
					case Types.REAL:
						// FLOAT and REAL columns receive a Float and DOUBLE a Double here, unlike
						// populate, which stores these types as BigDecimal.
						return new Float(value.toString().trim());
					case Types.DOUBLE:
						Double d = new Double(value.toString().trim());
						return d;
				}
			} catch (NumberFormatException e) {
				// swallow exception
			}
		}
		// Reached for non-string, non-numeric columns such as DATE or BOOLEAN and whenever parsing
		// fails.
		return throwCoercionException(value, desiredType);
	}

	private Object throwCoercionException(Object value, int desiredType) throws SQLException {
		throw new SQLException(String.format(WRONG_TYPE_MESSAGE, value, desiredType));
	}

	/**
	 * Same-type values pass through and string targets get the value's text; between temporal
	 * types a Timestamp becomes a Date or Time with the same milliseconds, and other pairings
	 * produce a Timestamp from the value's milliseconds, e.g. a DATE value written into a
	 * TIMESTAMP column. The calendar getters call it with the column type as the source and their
	 * own type as the target.
	 */
	private Object convertTemporal(Object value, int currentType, int desiredType) throws SQLException {
		if (currentType == desiredType) {
			return value;
		}
		else if (isString(desiredType)) {
			return String.valueOf(value);
		}
		else if (isTemporal(desiredType)) {
			try {
				if (currentType == Types.TIMESTAMP && desiredType == Types.DATE) {
					return new Date(((Timestamp) value).getTime());
				}
				else if (currentType == Types.TIMESTAMP && desiredType == Types.TIME) {
					return new Time(((Timestamp) value).getTime());
				}
				else if (currentType == Types.TIME) {
					return new Timestamp(((Time) value).getTime());
				}
				else {
					return new Timestamp(((Date) value).getTime());
				}
			} catch (NumberFormatException e) {
				// swallow exception
			}
		}
		return throwCoercionException(value, desiredType);
	}

	/**
	 * Called by updateBoolean with BIT as the source: a BIT column keeps the Boolean, a BOOLEAN
	 * column gets Boolean.valueOf of its text, so true stays true, and any other column type
	 * throws SQLException.
	 */
	private Object convertBoolean(Object value, int originalType, int desiredType) throws SQLException {
		if (originalType == desiredType) {
			return value;
		}
		else if (isBoolean(desiredType)) {
			try {
				if (desiredType == Types.BIT) {
					if (Integer.parseInt(String.valueOf(value).trim()) != 0) {
						return true;
					}
					else {
						return false;
					}
				}
				else if (desiredType == Types.BOOLEAN) {
					return Boolean.valueOf(value.toString().trim());
				}
			} catch (NumberFormatException e) {
				// swallow exception
			}
		}
		return throwCoercionException(value, desiredType);
	}

	@Override
	public void updateNull(int index) throws SQLException {
		checkCanAccessIndex(index);
		getCurrentRow().setColumnObject(index, null);
	}

	@Override
	public void updateBoolean(int index, boolean newValue) throws SQLException {
		checkCanAccessIndex(index);
		Object finalValue = convertBoolean(newValue, Types.BIT, metaData.getColumnType(index));
		getCurrentRow().setColumnObject(index, finalValue);
	}

	@Override
	public void updateByte(int index, byte newValue) throws SQLException {
		checkCanAccessIndex(index);
		// The declared source type matters only when it equals the column type, in which case the
		// boxed value is stored untouched: updateByte on a TINYINT column stores a Byte.
		Object finalValue = convertNumeric(newValue, Types.TINYINT, metaData.getColumnType(index));
		getCurrentRow().setColumnObject(index, finalValue);
	}

	@Override
	public void updateShort(int index, short value) throws SQLException {
		checkCanAccessIndex(index);
		Object finalValue = convertNumeric(value, Types.SMALLINT, metaData.getColumnType(index));
		getCurrentRow().setColumnObject(index, finalValue);
	}

	@Override
	public void updateInt(int index, int newValue) throws SQLException {
		checkCanAccessIndex(index);
		Object finalValue = convertNumeric(newValue, Types.INTEGER, metaData.getColumnType(index));
		getCurrentRow().setColumnObject(index, finalValue);
	}

	@Override
	public void updateLong(int index, long newValue) throws SQLException {
		checkCanAccessIndex(index);
		Object finalValue = convertNumeric(newValue, Types.BIGINT, metaData.getColumnType(index));
		getCurrentRow().setColumnObject(index, finalValue);
	}

	@Override
	public void updateFloat(int index, float newValue) throws SQLException {
		checkCanAccessIndex(index);
		// REAL is the declared source, so a REAL column keeps the Float as is while a FLOAT column
		// reparses its text into a new Float.
		Object finalValue = convertNumeric(newValue, Types.REAL, metaData.getColumnType(index));
		getCurrentRow().setColumnObject(index, finalValue);
	}

	@Override
	public void updateDouble(int index, double newValue) throws SQLException {
		checkCanAccessIndex(index);
		Object finalValue = convertNumeric(newValue, Types.DOUBLE, metaData.getColumnType(index));
		getCurrentRow().setColumnObject(index, finalValue);
	}

	@Override
	public void updateBigDecimal(int index, BigDecimal newValue) throws SQLException {
		checkCanAccessIndex(index);
		// NUMERIC is the declared source, so a DECIMAL column receives a new BigDecimal parsed
		// from the text, with the same scale.
		Object finalValue = convertNumeric(newValue, Types.NUMERIC, metaData.getColumnType(index));
		getCurrentRow().setColumnObject(index, finalValue);
	}

	@Override
	public void updateString(int index, String newValue) throws SQLException {
		checkCanAccessIndex(index);
		getCurrentRow().setColumnObject(index, newValue);
	}

	@Override
	public void updateBytes(int index, byte[] newValue) throws SQLException {
		checkCanAccessIndex(index);
		if (!isBinary(metaData.getColumnType(index))) {
			throw makeTypeMismatchException(index, "byte[]");
		}
		getCurrentRow().setColumnObject(index, newValue);
	}

	@Override
	public void updateDate(int index, Date newValue) throws SQLException {
		checkCanAccessIndex(index);
		Object finalValue = convertTemporal(newValue, Types.DATE, metaData.getColumnType(index));
		getCurrentRow().setColumnObject(index, finalValue);
	}

	@Override
	public void updateTime(int index, Time newValue) throws SQLException {
		checkCanAccessIndex(index);
		Object temporal = convertTemporal(newValue, Types.TIME, metaData.getColumnType(index));
		getCurrentRow().setColumnObject(index, temporal);
	}

	@Override
	public void updateTimestamp(int index, Timestamp newValue) throws SQLException {
		checkCanAccessIndex(index);
		Object temporal = convertTemporal(newValue, Types.TIMESTAMP, metaData.getColumnType(index));
		getCurrentRow().setColumnObject(index, temporal);
	}

	/**
	 * Reads up to numberOfBytes and stores them decoded as ASCII text, even in a binary column.
	 */
	@Override
	public void updateAsciiStream(int index, InputStream input, int numberOfBytes) throws SQLException {
		checkCanAccessIndex(index);
		if (!isString(metaData.getColumnType(index)) && !isBinary(metaData.getColumnType(index))) {
			throw makeTypeMismatchException(index, "ASCII stream");
		}
		// The buffer always has the requested length; if the stream ends early, the unread tail
		// stays zero bytes and ends up as NUL characters in the stored string.
		byte[] asciiBytes = new byte[numberOfBytes];
		try {
			int bytesRead = 0;
			do {
				// InputStream.read may return fewer bytes than asked for, so the loop repeats
				// until the buffer is full or the stream reports -1.
				int count = input.read(asciiBytes, bytesRead, numberOfBytes-bytesRead);
				// stop at end of stream
				if (count == -1) {
					break;
				}
				bytesRead += count;
			} while (bytesRead != numberOfBytes);
		}
		catch (IOException e) {
			throw new SQLException(STREAM_ERROR_MESSAGE);
		}
		try {
			getCurrentRow().setColumnObject(index, new String(asciiBytes, "ASCII"));
		}
		catch (UnsupportedEncodingException e) {
			// NOP
		}
	}

	@Override
	public void updateBinaryStream(int index, InputStream source, int numberOfBytes) throws SQLException {
		checkCanAccessIndex(index);
		if (!isBinary(metaData.getColumnType(index))) {
			throw makeTypeMismatchException(index, "Binary stream");
		}
		byte[] bytes = new byte[numberOfBytes];
		try {
			int bytesRead = 0;
			do {
				int count = source.read(bytes, bytesRead, numberOfBytes - bytesRead);
				// stop at end of stream
				if (count == -1) {
					break;
				}
				bytesRead += count;
			}
			while (bytesRead != numberOfBytes);
		}
		catch (IOException e) {
			throw new SQLException(STREAM_ERROR_MESSAGE);
		}
		getCurrentRow().setColumnObject(index, bytes);
	}

	@Override
	public void updateCharacterStream(int index, Reader charReader, int numberOfChars) throws SQLException {
		checkCanAccessIndex(index);
		if (!isString(metaData.getColumnType(index)) && !isBinary(metaData.getColumnType(index))) {
			throw makeTypeMismatchException(index, "Character stream");
		}
		char chars[] = new char[numberOfChars];
		try {
			int charsRead = 0;
			do {
				int count = charReader.read(chars, charsRead, numberOfChars - charsRead);
				// stop at end of stream
				if (count == -1) {
					break;
				}
				charsRead += count;
			}
			while (charsRead != numberOfChars);
		}
		catch (IOException e) {
			throw new SQLException(STREAM_ERROR_MESSAGE);
		}
		getCurrentRow().setColumnObject(index, new String(chars));
	}

	@Override
	public void updateObject(int index, Object value, int scaleOrLength) throws SQLException {
		checkCanAccessIndex(index);
		int columnType = metaData.getColumnType(index);
		if (columnType == Types.DECIMAL || columnType == Types.NUMERIC) {
			value = ((BigDecimal) value).setScale(scaleOrLength);
		}
		getCurrentRow().setColumnObject(index, value);
	}

	/**
	 * Checks the cursor first, then requires 1 <= index <= column count; index 0 or count+1 gives
	 * "Invalid column index: n".
	 */
	private void checkCanAccessIndex(int index) throws SQLException {
		checkCursorPosition();
		if (!(index < 1) && !(index > metaData.getColumnCount())) {
			return;
		}
		throw new SQLException(String.format(INVALID_COLUMN_INDEX_MESSAGE, index));
	}

	/**
	 * Text entry point: numeric columns get a BigDecimal, and bad text throws an unchecked
	 * NumberFormatException; TIMESTAMP columns are parsed with the fixed pattern yyyy-MM-dd
	 * HH:mm:ss in the default time zone, where failure throws IllegalArgumentException rather than
	 * SQLException; any other column stores the text.
	 */
	public void setValue(int index, String newValue) throws SQLException {
		checkCanAccessIndex(index);
		int columnType = metaData.getColumnType(index);
		Object valueToSet;
		if (isNumeric(columnType)) {
			valueToSet = new BigDecimal(newValue);
		} else if (columnType == Types.TIMESTAMP) {
			// SimpleDateFormat is lenient by default and ignores trailing text, so out-of-range
			// fields roll over (month 13 moves into the next year) and a trailing fraction of a
			// second is dropped.
			SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				valueToSet = new Timestamp(dateParser.parse(newValue).getTime());
			} catch (ParseException e) {
				throw new IllegalArgumentException("Invalid timestamp: " + newValue);
			}
		} else {
			valueToSet = newValue;
		}
		getCurrentRow().setColumnObject(index, valueToSet);
	}

	@Override
	public void updateObject(int index, Object newValue) throws SQLException {
		checkCanAccessIndex(index);
		getCurrentRow().setColumnObject(index, newValue);
	}

	@Override
	public void updateNull(String columnLabel) throws SQLException {
		updateNull(getColumnIndexByName(columnLabel));
	}

	@Override
	public void updateBoolean(String columnLabel, boolean newValue) throws SQLException {
		updateBoolean(getColumnIndexByName(columnLabel), newValue);
	}

	@Override
	public void updateByte(String columnLabel, byte newValue) throws SQLException {
		updateByte(getColumnIndexByName(columnLabel), newValue);
	}

	@Override
	public void updateShort(String columnLabel, short newValue) throws SQLException {
		updateShort(getColumnIndexByName(columnLabel), newValue);
	}

	@Override
	public void updateInt(String columnLabel, int newValue) throws SQLException {
		updateInt(getColumnIndexByName(columnLabel), newValue);
	}

	@Override
	public void updateLong(String columnLabel, long newValue) throws SQLException {
		updateLong(getColumnIndexByName(columnLabel), newValue);
	}

	@Override
	public void updateFloat(String columnLabel, float newValue) throws SQLException {
		updateFloat(getColumnIndexByName(columnLabel), newValue);
	}

	@Override
	public void updateDouble(String columnLabel, double newValue) throws SQLException {
		updateDouble(getColumnIndexByName(columnLabel), newValue);
	}

	@Override
	public void updateBigDecimal(String columnLabel, BigDecimal newValue) throws SQLException {
		updateBigDecimal(getColumnIndexByName(columnLabel), newValue);
	}

	@Override
	public void updateString(String columnLabel, String newValue) throws SQLException {
		updateString(getColumnIndexByName(columnLabel), newValue);
	}

	@Override
	public void updateBytes(String columnLabel, byte[] newValue) throws SQLException {
		updateBytes(getColumnIndexByName(columnLabel), newValue);
	}

	@Override
	public void updateDate(String columnLabel, Date newValue) throws SQLException {
		updateDate(getColumnIndexByName(columnLabel), newValue);
	}

	@Override
	public void updateTime(String columnLabel, Time newValue) throws SQLException {
		updateTime(getColumnIndexByName(columnLabel), newValue);
	}

	@Override
	public void updateTimestamp(String columnLabel, Timestamp newValue) throws SQLException {
		updateTimestamp(getColumnIndexByName(columnLabel), newValue);
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream newValue, int length) throws SQLException {
		updateAsciiStream(getColumnIndexByName(columnLabel), newValue, length);
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream newValue, int length) throws SQLException {
		updateBinaryStream(getColumnIndexByName(columnLabel), newValue, length);
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader newValue, int length) throws SQLException {
		updateCharacterStream(getColumnIndexByName(columnLabel), newValue, length);
	}

	@Override
	public void updateObject(String columnLabel, Object newValue, int length) throws SQLException {
		updateObject(getColumnIndexByName(columnLabel), newValue, length);
	}

	@Override
	public void updateObject(String columnLabel, Object newValue) throws SQLException {
		updateObject(getColumnIndexByName(columnLabel), newValue);
	}

	@Override
	public void insertRow() throws SQLException {
		if (onInsertRow && insertRow.isCompleteRow(metaData)) {
			Object params[] = getParams();
			for (int i = 0; i < params.length; i++) {
				insertRow.setColumnObject(i + 1, params[i]);
			}
			// The new Row is built from insertRow.getOrigRow() and flagged inserted; the insert
			// row itself remains current, and the cap on loaded rows is not applied.
			Row newRow = new Row(metaData.getColumnCount(), insertRow.getOrigRow());
			newRow.setInserted();
			int rowIndex;
			// The saved cursor position is used as a list index when it is in range, placing the
			// new row directly after the row that was current. Example: cursor on row 3 gives
			// index 3, so the new row becomes row 4. From the after-last position it is appended.
			if (currentRow < getNumberOfRows() && currentRow >= 0) {
				rowIndex = currentRow;
			}
			else {
				rowIndex = getNumberOfRows();
			}
			rows.add(rowIndex, newRow);
		}
		else {
			throw new SQLException("Cannot insert: row has data");
		}
	}

	@Override
	public void updateRow() throws SQLException {
		if (onInsertRow) {
			throw new SQLException(INVALID_OPERATION_MESSAGE);
		}
		((Row) getCurrentRow()).setUpdated();
	}

	@Override
	public void deleteRow() throws SQLException {
		checkCursorPosition();
		((Row) getCurrentRow()).setDeleted();
		numberOfDeletedRows++;
	}

	@Override
	public void refreshRow() throws SQLException {
		checkCursorPosition();
		if (onInsertRow) {
			throw new SQLException(INVALID_CURSOR_POSITION_MESSAGE);
		}
		Row currentRow = (Row) getCurrentRow();
		currentRow.clearUpdated();
	}

	@Override
	public void cancelRowUpdates() throws SQLException {
		checkCursorPosition();
		if (onInsertRow) {
			throw new SQLException(INVALID_CURSOR_POSITION_MESSAGE);
		}
		Row currentRow = (Row) getCurrentRow();
		if (currentRow.getUpdated()) {
			currentRow.clearUpdated();
		}
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		if (getConcurrency() == ResultSet.CONCUR_READ_ONLY) {
			throw new SQLException("Unsupported operation - this ResultSet has type CONCUR_READ_ONLY");
		}
		if (insertRow == null) {
			if (metaData == null) {
				throw new SQLException("No RowSet meta data available");
			}
			int columnCount = metaData.getColumnCount();
			if (columnCount > 0) {
				insertRow = new InsertRow(columnCount);
			}
			else {
				throw new SQLException("Insert not possible - no columns in ResultSet");
			}
		}
		onInsertRow = true;
		currentRow = cursorPosition;
		cursorPosition = -1;
		insertRow.initInsertRow();
	}

	@Override
	public void moveToCurrentRow() throws SQLException {
		if (onInsertRow) {
			cursorPosition = currentRow;
			onInsertRow = false;
		}
	}

	@Override
	public Statement getStatement() throws SQLException {
		return null;
	}

	@Override
	public Object getObject(int index, Map<String, Class<?>> typeMap) throws SQLException {
		Object initialValue = checkValidStatusAndGetValue(index);
		if (initialValue == null) {
			lastValueNull = true;
			return null;
		}
		if (initialValue instanceof Struct) {
			Struct struct = (Struct) initialValue;
			Class structClass = typeMap.get(struct.getSQLTypeName());
			if (structClass != null) {
				try {
					SQLData sqlData = (SQLData) structClass.newInstance();
					Object[] attributes = struct.getAttributes(typeMap);
					SQLInputImpl sqlInput = new SQLInputImpl(attributes, typeMap);
					sqlData.readSQL(sqlInput, struct.getSQLTypeName());
					return sqlData;
				} catch (Exception e) {
					throw new SQLException("Couldn't instantiate Object ", e);
				}
			}
		}
		return initialValue;
	}

	@Override
	public Ref getRef(int index) throws SQLException {
		checkCanAccessIndex(index);
		if (metaData.getColumnType(index) != Types.REF) {
			throw makeTypeMismatchException(index, "Ref");
		}
		lastValueNull = false;
		Ref ref = (Ref) getCurrentRow().getColumnObject(index);
		if (ref == null) {
			lastValueNull = true;
			return null;
		}
		return ref;
	}

	@Override
	public Blob getBlob(int index) throws SQLException {
		checkCanAccessIndex(index);
		int columnType = metaData.getColumnType(index);
		if (columnType != Types.BLOB && columnType != Types.LONGVARBINARY) {
			throw makeTypeMismatchException(index, "BLOB");
		}
		lastValueNull = false;
		Object columnObject = getCurrentRow().getColumnObject(index);
		if (columnObject == null) {
			lastValueNull = true;
			return null;
		}
		if (columnObject instanceof Blob) {
			return (Blob) columnObject;
		}
		else if (columnObject instanceof byte[]) {
			return new SerialBlob((byte[]) columnObject);
		}
		else {
			throw makeTypeMismatchException(index, "BLOB");
		}
	}

	@Override
	public Clob getClob(int index) throws SQLException {
		checkCanAccessIndex(index);
		int columnType = metaData.getColumnType(index);
		if (columnType != Types.CLOB && columnType != Types.LONGVARBINARY) {
			throw makeTypeMismatchException(index, "CLOB");
		}
		lastValueNull = false;
		Object columnObject = getCurrentRow().getColumnObject(index);
		if (columnObject == null) {
			lastValueNull = true;
			return null;
		}
		if (columnObject instanceof Clob) {
			return (Clob) columnObject;
		}
		else if (columnObject instanceof byte[]) {
			try {
				return new SerialClob(new String((byte[]) columnObject, "UTF-8").toCharArray());
			}
			catch (UnsupportedEncodingException e) {
				return null;
			}
		}
		else {
			throw makeTypeMismatchException(index, "CLOB");
		}
	}

	/**
	 * Returns the exception rather than throwing it, so callers write throw in front of the call.
	 */
	private SQLException makeTypeMismatchException(int index, String type) {
		return new SQLException(String.format(COLUMN_TYPE_MISMATCH_MESSAGE, index, type));
	}

	@Override
	public Array getArray(int index) throws SQLException {
		checkCanAccessIndex(index);
		if (metaData.getColumnType(index) != Types.ARRAY) {
			throw makeTypeMismatchException(index, "Array");
		}
		lastValueNull = false;
		Array array = (Array) getCurrentRow().getColumnObject(index);
		if (array == null) {
			lastValueNull = true;
			return null;
		}
		return array;
	}

	@Override
	public Object getObject(String columnLabel, Map<String, Class<?>> typeMap) throws SQLException {
		return getObject(getColumnIndexByName(columnLabel), typeMap);
	}

	@Override
	public Ref getRef(String columnLabel) throws SQLException {
		return getRef(getColumnIndexByName(columnLabel));
	}

	@Override
	public Blob getBlob(String columnName) throws SQLException {
		return getBlob(getColumnIndexByName(columnName));
	}

	@Override
	public Clob getClob(String columnName) throws SQLException {
		return getClob(getColumnIndexByName(columnName));
	}

	@Override
	public Array getArray(String columnName) throws SQLException {
		return getArray(getColumnIndexByName(columnName));
	}

	@Override
	public Date getDate(int index, Calendar calendar) throws SQLException {
		Object value = checkValidStatusAndGetValue(index);
		if (value == null) {
			lastValueNull = true;
			return null;
		}
		value = convertTemporal(value, metaData.getColumnType(index), Types.DATE);
		Calendar newCalendar = Calendar.getInstance();
		newCalendar.setTime((java.util.Date) value);
		calendar.set(Calendar.YEAR, newCalendar.get(Calendar.YEAR));
		calendar.set(Calendar.MONTH, newCalendar.get(Calendar.MONTH));
		calendar.set(Calendar.DATE, newCalendar.get(Calendar.DATE));
		return new Date(calendar.getTime().getTime());
	}

	@Override
	public Date getDate(String columnLabel, Calendar calendar) throws SQLException {
		return getDate(getColumnIndexByName(columnLabel), calendar);
	}

	@Override
	public Time getTime(int index, Calendar calendar) throws SQLException {
		Object value = checkValidStatusAndGetValue(index);
		if (value == null) {
			lastValueNull = true;
			return null;
		}
		value = convertTemporal(value, metaData.getColumnType(index), Types.TIME);
		Calendar newCalendar = Calendar.getInstance();
		newCalendar.setTime((java.util.Date) value);
		calendar.set(Calendar.HOUR_OF_DAY, newCalendar.get(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, newCalendar.get(Calendar.MINUTE));
		calendar.set(Calendar.SECOND, newCalendar.get(Calendar.SECOND));
		return new Time(calendar.getTime().getTime());
	}

	@Override
	public Time getTime(String columnName, Calendar calendar) throws SQLException {
		return getTime(getColumnIndexByName(columnName), calendar);
	}

	@Override
	public Timestamp getTimestamp(int index, Calendar calendar) throws SQLException {
		Object value = checkValidStatusAndGetValue(index);
		if (value == null) {
			lastValueNull = true;
			return null;
		}
		value = convertTemporal(value, metaData.getColumnType(index), Types.TIMESTAMP);
		Calendar newCalendar = Calendar.getInstance();
		newCalendar.setTime((java.util.Date) value);
		calendar.set(Calendar.YEAR, newCalendar.get(Calendar.YEAR));
		calendar.set(Calendar.MONTH, newCalendar.get(Calendar.MONTH));
		calendar.set(Calendar.DATE, newCalendar.get(Calendar.DATE));
		calendar.set(Calendar.HOUR_OF_DAY, newCalendar.get(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, newCalendar.get(Calendar.MINUTE));
		calendar.set(Calendar.SECOND, newCalendar.get(Calendar.SECOND));
		calendar.set(Calendar.MILLISECOND, newCalendar.get(Calendar.MILLISECOND));
		return new Timestamp(calendar.getTime().getTime());
	}

	@Override
	public Timestamp getTimestamp(String columnLabel, Calendar calendar) throws SQLException {
		return getTimestamp(getColumnIndexByName(columnLabel), calendar);
	}

	@Override
	public void updateRef(int index, Ref ref) throws SQLException {
		checkCanAccessIndex(index);
		getCurrentRow().setColumnObject(index, new SerialRef(ref));
	}

	@Override
	public void updateRef(String columnLabel, Ref ref) throws SQLException {
		updateRef(getColumnIndexByName(columnLabel), ref);
	}

	@Override
	public void updateClob(int index, Clob newClob) throws SQLException {
		checkCanAccessIndex(index);
		getCurrentRow().setColumnObject(index, new SerialClob(newClob));
	}

	@Override
	public void updateClob(String columnName, Clob newClob) throws SQLException {
		updateClob(getColumnIndexByName(columnName), newClob);
	}

	@Override
	public void updateBlob(int index, Blob newBlob) throws SQLException {
		checkCanAccessIndex(index);
		getCurrentRow().setColumnObject(index, new SerialBlob(newBlob));
	}

	@Override
	public void updateBlob(String columnName, Blob newBlob) throws SQLException {
		updateBlob(getColumnIndexByName(columnName), newBlob);
	}

	@Override
	public void updateArray(int index, Array newArray) throws SQLException {
		checkCanAccessIndex(index);
		getCurrentRow().setColumnObject(index, new SerialArray(newArray));
	}

	@Override
	public void updateArray(String columnName, Array newArray) throws SQLException {
		updateArray(getColumnIndexByName(columnName), newArray);
	}

	@Override
	public URL getURL(int index) throws SQLException {
		checkCanAccessIndex(index);
		if (metaData.getColumnType(index) != Types.DATALINK) {
			throw makeTypeMismatchException(index, "URL");
		}
		lastValueNull = false;
		URL urlValue = (URL) getCurrentRow().getColumnObject(index);
		if (urlValue == null) {
			lastValueNull = true;
			return null;
		}
		return urlValue;
	}

	@Override
	public URL getURL(String columnLabel) throws SQLException {
		return getURL(getColumnIndexByName(columnLabel));
	}

	@Override
	public SQLXML getSQLXML(int index) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public RowId getRowId(int index) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public RowId getRowId(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateRowId(int index, RowId newRowId) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateRowId(String columnLabel, RowId newRowId) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public int getHoldability() throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public boolean isClosed() throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateNString(int index, String newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateNString(String columnLabel, String newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateNClob(int index, NClob newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateNClob(String columnLabel, NClob newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public NClob getNClob(int index) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public NClob getNClob(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	@Override
	public boolean isWrapperFor(Class<?> theClass) throws SQLException {
		return false;
	}

	@Override
	public void setSQLXML(int index, SQLXML newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setSQLXML(String parameterName, SQLXML newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setRowId(int index, RowId newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setRowId(String parameterName, RowId newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setNCharacterStream(int index, Reader newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setNClob(String parameterName, NClob newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public Reader getNCharacterStream(int index) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateSQLXML(int index, SQLXML newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateSQLXML(String columnLabel, SQLXML newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public String getNString(int index) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public String getNString(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateNCharacterStream(int index, Reader newValue, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader newValue, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateNCharacterStream(int index, Reader newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateNCharacterStream(String parameterName, Reader newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateBlob(int index, InputStream newData, long dataLength) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateBlob(String parameterName, InputStream newData, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateBlob(int index, InputStream newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateBlob(String parameterName, InputStream newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateClob(int index, Reader newData, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateClob(String parameterName, Reader newData, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateClob(int index, Reader newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateClob(String parameterName, Reader newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateNClob(int index, Reader newData, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateNClob(String parameterName, Reader newData, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateNClob(int index, Reader newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateNClob(String parameterName, Reader newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateAsciiStream(int index, InputStream newData, long length) throws SQLException {
		// NOP
	}

	@Override
	public void updateBinaryStream(int index, InputStream newData, long length) throws SQLException {
		// NOP
	}

	@Override
	public void updateCharacterStream(int index, Reader newData, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateCharacterStream(String parameterName, Reader newData, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateAsciiStream(String parameterName, InputStream newData, long length) throws SQLException {
		// NOP
	}

	@Override
	public void updateBinaryStream(String parameterName, InputStream newData, long length) throws SQLException {
		// NOP
	}

	@Override
	public void updateBinaryStream(int index, InputStream newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateBinaryStream(String parameterName, InputStream newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateCharacterStream(int index, Reader newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateCharacterStream(String parameterName, Reader newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateAsciiStream(int index, InputStream newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void updateAsciiStream(String parameterName, InputStream newData) throws SQLException {
		// NOP
	}

	@Override
	public void setURL(int index, URL url) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setNClob(int index, Reader newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setNClob(String parameterName, Reader newData, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setNClob(String parameterName, Reader newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setNClob(int index, Reader newData, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setNClob(int index, NClob clob) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setNString(int index, String newString) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setNString(String parameterName, String newString) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setNCharacterStream(int index, Reader newData, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setNCharacterStream(String parameterName, Reader newData, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setNCharacterStream(String parameterName, Reader newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setTimestamp(String parameterName, Timestamp newTimestamp, Calendar calendar) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setClob(String parameterName, Reader newData, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setClob(String parameterName, Clob newClob) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setClob(String parameterName, Reader newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setDate(String parameterName, Date newDate) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setDate(String parameterName, Date newDate, Calendar calendar) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setTime(String parameterName, Time newTime) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setTime(String parameterName, Time newTime, Calendar calendar) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setClob(int index, Reader newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setClob(int index, Reader newData, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setBlob(int index, InputStream newData, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setBlob(int index, InputStream newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setBlob(String parameterName, InputStream newData, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setBlob(String parameterName, Blob newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setBlob(String parameterName, InputStream newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setObject(String parameterName, Object newValue, int targetType, int scale) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setObject(String parameterName, Object newValue, int targetType) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setObject(String parameterName, Object newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setAsciiStream(String parameterName, InputStream newData, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setBinaryStream(String parameterName, InputStream newData, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setCharacterStream(String parameterName, Reader newData, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setAsciiStream(String parameterName, InputStream newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setBinaryStream(String parameterName, InputStream newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setCharacterStream(String parameterName, Reader newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setBigDecimal(String parameterName, BigDecimal newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setString(String parameterName, String newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setBytes(String parameterName, byte[] newData) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setTimestamp(String parameterName, Timestamp newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setNull(String parameterName, int type) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setNull(String parameterName, int type, String typeName) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setBoolean(String parameterName, boolean newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setByte(String parameterName, byte newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setShort(String parameterName, short newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setInt(String parameterName, int newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setLong(String parameterName, long newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setFloat(String parameterName, float newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public void setDouble(String parameterName, double newValue) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public <T> T getObject(int index, Class<T> expectedClass) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	@Override
	public <T> T getObject(String parameterName, Class<T> expectedClass) throws SQLException {
		throw new SQLFeatureNotSupportedException(NOT_SUPPORTED_MESSAGE);
	}

	/**
	 * Rebuilds metaData with one more column, copying the existing descriptions and giving the new
	 * column only a name and a mapped type. Example: 3 columns give a new column at index 4. Rows
	 * already held are not changed here, and an existing insert row keeps its old width.
	 */
	public void addColumn(String columnName, int type) throws SQLException {
		int newIndex = metaData.getColumnCount() + 1;
		RowSetMetaDataImpl oldMetaData = metaData;
		metaData = new RowSetMetaDataImpl();
		metaData.setColumnCount(newIndex);
		for (int i = 1; i < newIndex; i++) {
			copyColumnInfo(oldMetaData, metaData, i);
		}
		metaData.setColumnName(newIndex, columnName);
		setMetaDataColumnType(metaData, newIndex, type);
	}

	/**
	 * Copies every attribute of column i unchanged; the type is copied directly rather than
	 * through setMetaDataColumnType, so a mapping A to B followed by B to C is not applied a
	 * second time.
	 */
	private void copyColumnInfo(RowSetMetaDataImpl source, RowSetMetaDataImpl target, int i) throws SQLException {
		target.setNullable(i, source.isNullable(i));
		target.setAutoIncrement(i, source.isAutoIncrement(i));
		target.setCaseSensitive(i, source.isCaseSensitive(i));
		target.setCurrency(i, source.isCurrency(i));
		target.setSigned(i, source.isSigned(i));
		target.setSearchable(i, source.isSearchable(i));
		// Values come from an existing RowSetMetaDataImpl that already accepted them, so no
		// clamping is done here.
		target.setColumnDisplaySize(i, source.getColumnDisplaySize(i));
		target.setColumnLabel(i, source.getColumnLabel(i));
		target.setColumnName(i, source.getColumnName(i));
		target.setSchemaName(i, source.getSchemaName(i));
		target.setPrecision(i, source.getPrecision(i));
		target.setScale(i, source.getScale(i));
		target.setTableName(i, source.getTableName(i));
		target.setCatalogName(i, source.getCatalogName(i));
		target.setColumnType(i, source.getColumnType(i));
		target.setColumnTypeName(i, source.getColumnTypeName(i));
	}

	/**
	 * Unmapped types pass through unchanged. Example: an entry mapping CLOB to VARCHAR makes such
	 * columns take the VARCHAR branch of populate and be stored as strings.
	 */
	private void setMetaDataColumnType(RowSetMetaDataImpl metaData, int index, int type) throws SQLException {
		Integer mappedType = JDBC_TYPE_MAPPINGS.get(type);
		int translatedType = mappedType == null ? type : mappedType;
		metaData.setColumnType(index, translatedType);
	}

	/**
	 * Appends one row built from the given values; the array length is not checked against the
	 * column count, and the row cap does not apply.
	 */
	public void addRow(Object[] columnValues) {
		rows.add(Row.fromValues(columnValues));
	}

	/**
	 * Same count as getNumberOfRows, deleted rows included.
	 */
	int currentRowCount() {
		return rows.size();
	}

	/**
	 * Without a provider next stops at the loaded rows; with one, the callback is called each time
	 * more rows are needed and may return a plain ResultSet, a SerializableResultSet or null.
	 */
	void setResultSetProvider(Callable<ResultSet> resultSetProvider) {
		this.resultSetProvider = resultSetProvider;
	}

	/**
	 * Follows resultSet links through nested SerializableResultSet sources to the innermost one;
	 * append does not set the link, so a chain exists only when a SerializableResultSet was given
	 * to populate.
	 */
	public SerializableResultSet unwrap() {
		SerializableResultSet returnValue = this;
		while (returnValue.resultSet instanceof SerializableResultSet) {
			returnValue = (SerializableResultSet) returnValue.resultSet;
		}
		return returnValue;
	}

	/**
	 * Recurses through nested sets to the first source that is not a SerializableResultSet; the
	 * result is null when no source was set or after deserialization.
	 */
	public ResultSet getSourceResultSet() {
		ResultSet returnValue = resultSet;
		while (returnValue instanceof SerializableResultSet) {
			returnValue = ((SerializableResultSet) returnValue).getSourceResultSet();
		}
		return returnValue;
	}

	/**
	 * A missing provider counts as exhausted, so next never tries to fetch in that case.
	 */
	boolean isSourceExhausted() {
		if (sourceExhausted || resultSetProvider == null) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Adds at most the room left under the cap: cap 10000, 9990 held and 50 offered gives 10
	 * added. addAll copies references, so the added Row objects are shared with additionalRows.
	 */
	public void append(SerializableResultSet additionalRows) {
		if (rows.size() < maxResultSetSize) {
			int rowsToAdd = Math.min(maxResultSetSize - rows.size(), additionalRows.rows.size());
			rows.addAll(additionalRows.rows.subList(0, rowsToAdd));
		}
	}

	/**
	 * Delegates to every Row, deleted and inserted ones included; no row is removed from the list
	 * here.
	 */
	public void commitChanges() {
		for (Row row : rows) {
			row.commitChanges();
		}
	}

	/**
	 * Takes a 0-based list index, unlike cloneRow; the deleted-row counter and cursor are not
	 * adjusted.
	 */
	public void removeRow(int rowNumber) {
		rows.remove(rowNumber);
	}

	/**
	 * Takes a 1-based row number and inserts the copy directly after the original. Example:
	 * rowNumber 2 in 5 rows clones list index 1 and inserts it at index 2, making it row 3; when
	 * rowNumber is the last row the copy is appended.
	 */
	public void cloneRow(int rowNumber) {
		Row newRow = (Row) rows.get(rowNumber - 1).clone();
		if (rowNumber >= rows.size()) {
			rows.add(newRow);
		}
		else {
			rows.add(rowNumber, newRow);
		}
	}

	/**
	 * Takes a 0-based insertion index and appends when the index is at or past the end; the new
	 * row holds null in each of the current columns, and a metadata error means no row is added.
	 */
	public void addEmptyRow(int rowNumber) {
		try {
			Row emptyRow = Row.fromValues(new Object[metaData.getColumnCount()]);
			if (rowNumber < rows.size()) {
				rows.add(rowNumber, emptyRow);
			}
			else {
				rows.add(emptyRow);
			}
		}
		catch (SQLException e) {
			// NOP
		}
	}

	/**
	 * Returns the live list, so changes made by the caller affect this set directly.
	 */
	List<Row> getRows() {
		return rows;
	}

	/**
	 * Physical count including deleted and inserted rows; every cursor bound in this class is
	 * derived from it.
	 */
	public int getNumberOfRows() {
		return rows.size();
	}

}

package com.welvitro.servicev.jdbc.driver;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.concurrent.atomic.AtomicInteger;

/** A serializable savepoint */
public class SerializableSavepoint implements Savepoint, Serializable {
    private static final long serialVersionUID = 686789723424L;
    /**
     * Shared by all instances in this class loader. The first id handed out is 1, and ids are
     * unique only within one JVM.
     */
    private static final AtomicInteger nextId = new AtomicInteger(0);
    /**
     * Exactly one of id and name is set, except namedSavePoint(null), which leaves both null and
     * makes both getters throw.
     */
    private Integer id;
    private String name;

    /**
     * Use this method to create a new unnamed savepoint object with the next id.
     */
    public static SerializableSavepoint newSavePoint() {
	SerializableSavepoint returnValue = new SerializableSavepoint();
	returnValue.id = nextId.incrementAndGet();
	return returnValue;
    }

    /** Use this method to create a named savepoint object */
    public static SerializableSavepoint namedSavePoint(String name) {
	SerializableSavepoint returnValue = new SerializableSavepoint();
	returnValue.name = name;
	return returnValue;
    }

    /**
     * Use this method to convert a regular savepoint into a serializable one.
     * 
     * @param savepoint the savepoint to convert
     * @return the serializable savepoint
     * @throws SQLException if the savepoint has neither an id nor a name
     */
    public static SerializableSavepoint wrap(Savepoint savepoint)
	    throws SQLException {
	// An already serializable savepoint is returned as the same instance, not copied.
	if (savepoint instanceof SerializableSavepoint) {
	    return (SerializableSavepoint) savepoint;
	}

	SerializableSavepoint returnValue = new SerializableSavepoint();
	// The id is preferred. The name is read only when the id getter throws, and a failure there
	// propagates to the caller.
	try {
	    returnValue.id = savepoint.getSavepointId();
	} catch (SQLException e) {
	    returnValue.name = savepoint.getSavepointName();
	}

	return returnValue;
    }

    @Override
    public int getSavepointId() throws SQLException {
	if (id == null) {
	    throw new SQLException("This is a named SavePoint");
	}
	return id;
    }

    @Override
    public String getSavepointName() throws SQLException {
	if (name == null) {
	    throw new SQLException("This is a named SavePoint");
	}
	return name;
    }
}

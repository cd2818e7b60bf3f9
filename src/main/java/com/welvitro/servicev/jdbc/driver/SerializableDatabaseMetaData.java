package com.welvitro.servicev.jdbc.driver;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is helper class to provide the serializable form of the {@link DatabaseMetaData} object.
 * After creation and filling all the values it can be seen as immutable.
 * The {@link Serializable} object to be serialized can be obtained by {@link Method} objects corresponding
 * to some of {@link DatabaseMetaData} getters via {@link SerializableDatabaseMetaData#getValue(Method)}
 *
 */
public class SerializableDatabaseMetaData implements Serializable {

	private static final long serialVersionUID = 67384923648L;

	// the only possible values for testing
	private static final List<Integer> RESULT_SET_TYPES = Arrays.asList(ResultSet.TYPE_FORWARD_ONLY,
														  		 ResultSet.TYPE_SCROLL_INSENSITIVE,
														  		 ResultSet.TYPE_SCROLL_SENSITIVE);

	/**
	 * Keys are method names. Simple getters take no arguments, so overloads cannot collide.
	 */
	private Map<String, Serializable> values = new HashMap<String, Serializable>();
	private Map<Integer, Boolean> resultSetTypesSupported = new HashMap<Integer, Boolean>();

	public SerializableDatabaseMetaData() {
		// nothing to do
	}

	/**
	 * This constructor receives the obtained DatabaseMetaData and obtained the values of the simple getters.
	 *
	 * @param source of values
	 */
	public SerializableDatabaseMetaData(DatabaseMetaData source) {
		// Each no-argument getter whose return type is primitive or Serializable is invoked once.
		// A failing call is only logged and leaves no entry, so getValue returns null for it.
		for (Method method : DatabaseMetaData.class.getMethods()) {
			if (isSimpleGetter(method)) {
				try {
					// Method.invoke boxes primitive results, which is why primitive return types
					// qualify.
					Serializable value = (Serializable) method.invoke(source);
					values.put(method.getName(), value);
				} catch (Exception e) {
					System.err.println("Couldn't call method " + method.getName());
				}
			}
		}

		// supportsResultSetXXX requires some more handling
		for (Integer resultSetType : RESULT_SET_TYPES) {
			try {
				resultSetTypesSupported.put(resultSetType, Boolean.valueOf(source.supportsResultSetType(resultSetType)));
			} catch (SQLException e) {
				// A driver that throws is recorded as not supporting the type.
				resultSetTypesSupported.put(resultSetType, false);
			}
		}
	}

	/**
	 * Get the value of some simple {@link DatabaseMetaData} getter according to given {@link Method} object.
	 * The getter is simple in the sense it has no arguments and returns the {@link Serializable} type.
	 *
	 * @param method corresponding to the getter in {@link DatabaseMetaData}
	 * @return a {@link Serializable} value stored inside this object or <code>null</code>
	 * in case of not simple getter
	 */
	public Object getValue(Method method) {
		if (!isSimpleGetter(method)) {
			return null;
		}

		return values.get(method.getName());
	}

	public boolean supportsResultSetType(int type) {
		Boolean supported = resultSetTypesSupported.get(type);
		// A type that was never queried reports false.
		return supported != null ? supported.booleanValue() : false; // safe default
	}

	/**
	 * The method checks if the corresponding {@link DatabaseMetaData} getter is simple.
	 * The getter is simple in the sense it has no arguments and returns the {@link Serializable} type.
	 *
	 * @param method corresponding to the {@link DatabaseMetaData} getter
	 * @return true if the getter is simple
	 */
	private static boolean isSimpleGetter(Method method) {
		Class<?> returnType = method.getReturnType();
		if (method.getParameterTypes().length == 0 && isSerializable(returnType)) {
			return true;
		}
		else {
			return false;
		}
	}

	private static boolean isSerializable(Class<?> returnType) {
		// Checks only the declared type. String and boxed types pass; interface types such as
		// ResultSet do not.
		if (returnType.isPrimitive() || Serializable.class.isAssignableFrom(returnType)) {
			return true;
		}
		else {
			return false;
		}
	}
}

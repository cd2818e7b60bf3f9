/*
 * Reads the current system properties on each call and picks those under the given scope. For each
 * one it looks up a public one-argument setter on the target by name, converts the text to the
 * setter's parameter type and invokes it. A property with no setter, or one whose conversion or
 * call fails, is logged and skipped, so the remaining properties are still applied. The model item
 * is used only to name the owner in log lines.
 */
package com.eviware.soapui.monitor;

import com.eviware.soapui.model.ModelItem;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lets system properties tune objects built by the program: a property named
 * "&lt;scope&gt;.&lt;name&gt;" is passed to the target's setter "set&lt;Name&gt;", converted to the
 * setter's parameter type. For example -Dsoapui.mock.connector.idleTimeout=60000 calls
 * setIdleTimeout(60000L) on a mock connector.
 */
public class PropertySupport {
	private static final Logger log = LoggerFactory.getLogger( PropertySupport.class );

	private PropertySupport()
	{
	}

	public static void applySystemProperties( Object target, String scope, ModelItem modelItem )
	{
		String prefix = scope + ".";
		Properties properties = System.getProperties();
		for( String key : properties.stringPropertyNames() )
		{
			// A key equal to the prefix leaves an empty name, which charAt(0) below would reject,
			// so it is skipped along with keys outside the scope.
			if( !key.startsWith( prefix ) || key.length() == prefix.length() )
				continue;

			String name = key.substring( prefix.length() );
			String value = properties.getProperty( key );
			// Only the first letter is upper-cased: "idleTimeout" and "IdleTimeout" both give
			// "setIdleTimeout".
			String setterName = "set" + Character.toUpperCase( name.charAt( 0 ) ) + name.substring( 1 );
			Method setter = findSetter( target.getClass(), setterName );
			if( setter == null )
			{
				log.warn( "No property [{}] on {} for [{}]", name, target.getClass().getSimpleName(), modelItem == null ? null : modelItem.getName() );
				continue;
			}

			try
			{
				// Conversion errors, such as NumberFormatException for "abc" on an int setter, and
				// exceptions thrown by the setter itself land in the catch below.
				setter.invoke( target, convert( value, setter.getParameterTypes()[0] ) );
				log.info( "Set property [{}] to [{}] on {} for [{}]", name, value, target.getClass().getSimpleName(), modelItem == null ? null : modelItem.getName() );
			}
			catch( Exception e )
			{
				log.warn( "Failed to set property [{}] to [{}] on {}", name, value, target.getClass().getSimpleName(), e );
			}
		}
	}

	private static Method findSetter( Class<?> type, String setterName )
	{
		// getMethods lists public methods, inherited ones included. The first one-argument match
		// of a supported type wins; the order of that list is not specified, so the pick among
		// several qualifying overloads is not fixed.
		for( Method method : type.getMethods() )
		{
			if( method.getName().equals( setterName ) && method.getParameterCount() == 1 )
			{
				Class<?> parameterType = method.getParameterTypes()[0];
				if( parameterType == String.class || parameterType.isPrimitive() || Number.class.isAssignableFrom( parameterType )
						|| parameterType == Boolean.class )
					return method;
			}
		}
		return null;
	}

	private static Object convert( String value, Class<?> type )
	{
		// Numeric and boolean text is trimmed first, so " 60000 " becomes 60000.
		if( type == int.class || type == Integer.class )
			return Integer.valueOf( value.trim() );
		if( type == long.class || type == Long.class )
			return Long.valueOf( value.trim() );
		// Boolean.valueOf gives true only for "true" in any letter case; any other text, "yes"
		// included, gives false.
		if( type == boolean.class || type == Boolean.class )
			return Boolean.valueOf( value.trim() );
		if( type == double.class || type == Double.class )
			return Double.valueOf( value.trim() );
		if( type == float.class || type == Float.class )
			return Float.valueOf( value.trim() );
		if( type == short.class || type == Short.class )
			return Short.valueOf( value.trim() );
		if( type == byte.class || type == Byte.class )
			return Byte.valueOf( value.trim() );
		// A char setter gets the first character, untrimmed; an empty value throws here, and the
		// caller logs it.
		if( type == char.class || type == Character.class )
			return Character.valueOf( value.charAt( 0 ) );
		if( type == BigInteger.class )
			return new BigInteger( value.trim() );
		// A Number parameter gets a BigDecimal, which keeps any fraction.
		if( type == BigDecimal.class || type == Number.class )
			return new BigDecimal( value.trim() );
		// String setters get the raw, untrimmed text.
		return value;
	}
}

/*
 * Holds a string-keyed property map that subclasses read and write through typed getters and
 * setters, and that round-trips through JSON via setProperties(String) and toString. Loading
 * replaces the whole map and then calls onSetProperties, so subclasses can pull their fields from
 * it. A JSON parse failure goes to onReadJsonDataError, which rethrows by default and which
 * subclasses override to recover. Dates are kept as text in the yyyy-MM-dd form.
 */
package com.welvitro.ready.slm.tokens;

import com.eviware.soapui.support.JsonUtil;
import com.eviware.soapui.support.StringUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.ready.slm.exceptions.TokenException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public abstract class JsonBasedObject
{
	private static final String dateFormat = "yyyy-MM-dd";
	private static final String missingPropertyMessage = "The property %s is missing.";
	private static final String emptyPropertyMessage = "The property %s is empty.";
	private static final String jsonErrorMessage = "An error occurred while processing JSON data.";
	
	private Map< String, Object > properties = new HashMap<>();
	
	protected void onSetProperties() throws TokenException
	{
		// do nothing in base class
	}
	
	protected void onReadJsonDataError( TokenException e ) throws TokenException
	{
		throw e;
	}
	
	/**
	 * A missing key gives def, a key holding null returns null, and a non-string value throws
	 * ClassCastException.
	 */
	protected String getString( String key, String def )
	{
		String result = def;
		if( properties.containsKey( key ) )
			result = (String) properties.get( key );
		
		return result;
	}
	
	protected void setString( String key, String value )
	{
		properties.put( key, value );
	}
	
	@SuppressWarnings( "unchecked" )
	protected Map getProperties( String key )
	{
		// An absent key yields a fresh empty map, so callers can read from it without a null
		// check; a present key returns the stored map itself.
		Map result = new HashMap();
		if( properties.containsKey( key ) )
			result = (Map) properties.get( key );
		
		return result;
	}
	
	@SuppressWarnings( "unchecked" )
	protected void setProperties( String key, Map value )
	{
		properties.put( key, value );
	}
	
	/**
	 * Strict variant: a missing key or a null or empty value throws TokenException, e.g.
	 * {"uuid":""} fails with "The property uuid is empty."
	 */
	protected String getString( String key ) throws TokenException
	{
		if( !properties.containsKey( key ) )
			throw new TokenException( String.format( missingPropertyMessage, key ) );
		
		String result = (String) properties.get( key );
		if( StringUtils.isNullOrEmpty( result ) )
			throw new TokenException( String.format( emptyPropertyMessage, key ) );
		
		return result;
	}
	
	protected int getInt( String key, int def )
	{
		int result = def;
		// A present value is cast straight to int, so it must be an Integer, which Jackson
		// produces for JSON whole numbers in int range.
		if( properties.containsKey( key ) )
			result = (int) properties.get( key );
		
		return result;
	}
	
	protected void setInt( String key, int value )
	{
		properties.put( key, String.valueOf( value ) );
	}
	
	protected boolean getBoolean( String key, boolean def )
	{
		Boolean result = def;
		if( properties.containsKey( key ) )
			result = (Boolean) properties.get( key );
		
		return result;
	}
	
	protected void setBoolean( String key, boolean value )
	{
		properties.put( key, String.valueOf( value ) );
	}
	
	protected Date getDate( String key, Date def )
	{
		Date result = def;
		// An empty value, or text such as "31/12" that does not match yyyy-MM-dd, yields def.
		if( properties.containsKey( key ) )
		{
			String value = (String) properties.get( key );
			if( StringUtils.isNullOrEmpty( value ) )
				return def;
			
			try
			{
				result = new SimpleDateFormat( dateFormat ).parse( value );
			}
			catch( ParseException e )
			{
				result = def;
			}
		}
		
		return result;
	}
	
	protected void setDate( String key, Date value )
	{
		String str = new SimpleDateFormat( dateFormat ).format( value );
		properties.put( key, str );
	}
	
	protected <E extends Enum< E > > E getEnum( String key, Class< E > enumClass, E def )
	{
		// A missing key reads as "", which matches no constant name and so gives def; the matching
		// ignores case, so "available" gives AVAILABLE.
		String value = getString( key, "" );
		for( E e : EnumSet.allOf( enumClass ) )
		{
			if( e.name().equalsIgnoreCase( value ) )
				return e;
		}
		
		return def;
	}
	
	protected < E extends Enum< E > > void setEnum( String key, E value )
	{
		String str = value.name();
		properties.put( key, str );
	}
	
	protected void setProperties( Map< String, Object > node ) throws TokenException
	{
		// The given map becomes the backing store itself, so later setters write into the caller's
		// map.
		this.properties = node;
		onSetProperties();
	}
	
	protected void setProperties( String str ) throws TokenException
	{
		ObjectMapper mapper = JsonUtil.getMapper();
		
		try
		{
			// If parsing fails, properties keeps its previous map and onSetProperties is skipped,
			// unless the error hook throws.
			properties = mapper.readValue( str, Map.class );
		}
		catch( IOException e )
		{
			onReadJsonDataError( new TokenException( jsonErrorMessage, e ) );
			return;
		}
		
		onSetProperties();
	}
	
	protected void clearProperties()
	{
		properties.clear();
	}
	
	/* The properties are serialized as JSON instead of the default
	 * Class.getName() + '@' + Integer.toHexString( hashCode() ) */
	@Override
	public String toString()
	{
		// A serialization failure gives "" rather than an exception.
		ObjectMapper mapper = JsonUtil.getMapper();
		
		try
		{
			return mapper.writeValueAsString( properties );
		}
		catch( JsonProcessingException e )
		{
			return "";
		}
	}
}

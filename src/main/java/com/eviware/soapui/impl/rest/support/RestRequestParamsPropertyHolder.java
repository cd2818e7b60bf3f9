/*
 * Presents the entries of a REST request's parameters map as RestParamProperty objects, each only
 * a name that reads and writes the value map and the style map of the same config on every call.
 * getPropertyAt, and any property's getters and setters, create a missing map; getPropertyCount,
 * hasProperty and propertyRenamed only read what is set. Lookups scan the entry list and take the
 * first entry with the key.
 */
package com.eviware.soapui.impl.rest.support;

import java.util.Locale;

import javax.xml.namespace.QName;

import com.eviware.soapui.config.RestRequestConfig;
import com.eviware.soapui.config.StringToStringMapConfig;
import com.eviware.soapui.model.ModelItem;

/**
 * The parameters of a REST request: names and values in its <code>parameters</code> map, their
 * styles under the same names in its <code>parametersType</code> map (a missing style is QUERY).
 */
public class RestRequestParamsPropertyHolder implements RestParamsPropertyHolder
{
	private final ModelItem modelItem;
	private final RestRequestConfig config;

	public RestRequestParamsPropertyHolder( ModelItem modelItem, RestRequestConfig config )
	{
		this.modelItem = modelItem;
		this.config = config;
	}

	private StringToStringMapConfig values()
	{
		// Creates the parameters map when it is not set, so callers always get a map to read or
		// add to.
		return config.isSetParameters() ? config.getParameters() : config.addNewParameters();
	}

	private StringToStringMapConfig styles()
	{
		return config.isSetParametersType() ? config.getParametersType() : config.addNewParametersType();
	}

	private static StringToStringMapConfig.Entry find( StringToStringMapConfig map, String key )
	{
		for( StringToStringMapConfig.Entry entry : map.getEntryList() )
			if( key.equals( entry.getKey() ) )
				return entry;
		return null;
	}

	public int getPropertyCount()
	{
		// Reads without creating the map: a request with no parameters map has 0 properties.
		return config.isSetParameters() ? config.getParameters().sizeOfEntryArray() : 0;
	}

	public RestParamProperty getPropertyAt( int index )
	{
		// The index is into the value map's entries; the property keeps only that entry's key.
		return new RequestParamProperty( values().getEntryArray( index ).getKey() );
	}

	public boolean hasProperty( String name )
	{
		// Checked first so that asking for a name never creates the map.
		return config.isSetParameters() && find( config.getParameters(), name ) != null;
	}

	public RestParamProperty getProperty( String name )
	{
		return hasProperty( name ) ? new RequestParamProperty( name ) : null;
	}

	/**
	 * Renames the parameter in both maps.
	 */
	public void propertyRenamed( String oldName, String newName )
	{
		// Each map is renamed on its own, so a parameter with a value but no style, or the other
		// way round, is renamed where it exists; the new name is not checked against existing
		// keys.
		StringToStringMapConfig.Entry value = config.isSetParameters() ? find( config.getParameters(), oldName ) : null;
		if( value != null )
			value.setKey( newName );
		StringToStringMapConfig.Entry style = config.isSetParametersType() ? find( config.getParametersType(), oldName ) : null;
		if( style != null )
			style.setKey( newName );
	}

	private class RequestParamProperty implements RestParamProperty
	{
		/**
		 * Only the name is kept and looked up again on each call, so a property object made before
		 * a rename keeps the old name.
		 */
		private final String name;

		RequestParamProperty( String name )
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		public String getValue()
		{
			StringToStringMapConfig.Entry entry = find( values(), name );
			return entry == null ? null : entry.getValue();
		}

		public void setValue( String value )
		{
			StringToStringMapConfig.Entry entry = find( values(), name );
			// A name with no entry gets one, so setting a value on a new name adds the parameter.
			if( entry == null )
			{
				entry = values().addNewEntry();
				entry.setKey( name );
			}
			entry.setValue( value );
		}

		public ParameterStyle getStyle()
		{
			StringToStringMapConfig.Entry entry = find( styles(), name );
			// No style entry, or one without a value, reads as QUERY; a stored "header" is
			// upper-cased in the root locale to HEADER, and a value naming no ParameterStyle makes
			// valueOf throw IllegalArgumentException.
			return entry == null || entry.getValue() == null ? ParameterStyle.QUERY
					: ParameterStyle.valueOf( entry.getValue().toUpperCase( Locale.ROOT ) );
		}

		public void setStyle( ParameterStyle style )
		{
			StringToStringMapConfig.Entry entry = find( styles(), name );
			if( entry == null )
			{
				entry = styles().addNewEntry();
				entry.setKey( name );
			}
			// The style is stored by its enum name, such as TEMPLATE.
			entry.setValue( style.name() );
		}

		/**
		 * Request parameters keep no schema type (their method's or resource's parameter has it).
		 */
		public QName getType()
		{
			return null;
		}

		public void setType( QName type )
		{
			throw new UnsupportedOperationException( "A request parameter keeps no type" );
		}

		public ModelItem getModelItem()
		{
			return modelItem;
		}
	}
}

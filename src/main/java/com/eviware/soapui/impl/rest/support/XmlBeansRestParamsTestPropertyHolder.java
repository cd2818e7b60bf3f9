/*
 * Wraps each parameter element of a REST resource's or method's parameter list in a
 * RestParamProperty that reads and writes that element directly. Lookups by name walk the list and
 * take the first parameter with the name; addProperty appends a new QUERY parameter. Wrappers hold
 * the element, not its index.
 */
package com.eviware.soapui.impl.rest.support;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import com.eviware.soapui.config.ParameterStyleConfig;
import com.eviware.soapui.config.RestParameterConfig;
import com.eviware.soapui.config.RestParametersConfig;
import com.eviware.soapui.model.ModelItem;

/**
 * The parameters of a REST resource or method, kept in its <code>parameters</code> element. New
 * parameters are QUERY parameters.
 */
public class XmlBeansRestParamsTestPropertyHolder implements RestParamsPropertyHolder
{
	private final ModelItem modelItem;
	private final RestParametersConfig config;

	public XmlBeansRestParamsTestPropertyHolder( ModelItem modelItem, RestParametersConfig config )
	{
		this.modelItem = modelItem;
		this.config = config;
	}

	public int getPropertyCount()
	{
		return config.sizeOfParameterArray();
	}

	public RestParamProperty getPropertyAt( int index )
	{
		return new ParamProperty( config.getParameterArray( index ) );
	}

	public List<RestParamProperty> getPropertyList()
	{
		// Each call builds new wrappers in list order; changing the returned list does not change
		// the config.
		List<RestParamProperty> result = new ArrayList<>();
		for( RestParameterConfig parameter : config.getParameterList() )
			result.add( new ParamProperty( parameter ) );
		return result;
	}

	public boolean hasProperty( String name )
	{
		return getProperty( name ) != null;
	}

	public RestParamProperty getProperty( String name )
	{
		// With two parameters of one name, the first in the list wins.
		for( RestParameterConfig parameter : config.getParameterList() )
			if( parameter.getName().equals( name ) )
				return new ParamProperty( parameter );
		return null;
	}

	public RestParamProperty addProperty( String name )
	{
		RestParameterConfig parameter = config.addNewParameter();
		parameter.setName( name );
		parameter.setStyle( ParameterStyleConfig.QUERY );
		return new ParamProperty( parameter );
	}

	private class ParamProperty implements RestParamProperty
	{
		private final RestParameterConfig parameter;

		ParamProperty( RestParameterConfig parameter )
		{
			this.parameter = parameter;
		}

		public String getName()
		{
			return parameter.getName();
		}

		public String getValue()
		{
			return parameter.getValue();
		}

		public void setValue( String value )
		{
			if( value == null )
			{
				// Null removes the value element instead of storing null, and does nothing when no
				// value is set.
				if( parameter.isSetValue() )
					parameter.unsetValue();
			}
			else
				parameter.setValue( value );
		}

		public ParameterStyle getStyle()
		{
			// An unset style reads as QUERY; a set one is mapped by its string, so the config's
			// QUERY becomes ParameterStyle.QUERY.
			return parameter.isSetStyle() ? ParameterStyle.valueOf( parameter.getStyle().toString() ) : ParameterStyle.QUERY;
		}

		public void setStyle( ParameterStyle style )
		{
			// The enum's name is looked up as the config enum's string.
			parameter.setStyle( ParameterStyleConfig.Enum.forString( style.name() ) );
		}

		public QName getType()
		{
			return parameter.isSetType() ? parameter.getType() : null;
		}

		public void setType( QName type )
		{
			// Null unsets the type element, as setValue does with values.
			if( type == null )
			{
				if( parameter.isSetType() )
					parameter.unsetType();
			}
			else
				parameter.setType( type );
		}

		public ModelItem getModelItem()
		{
			return modelItem;
		}
	}
}

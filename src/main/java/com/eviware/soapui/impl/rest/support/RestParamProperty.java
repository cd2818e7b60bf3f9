package com.eviware.soapui.impl.rest.support;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;

import com.eviware.soapui.model.testsuite.TestProperty;

/**
 * One parameter of a REST resource, method or request: a named value with its style and XML
 * schema type.
 */
public interface RestParamProperty extends TestProperty
{
	RestParamsPropertyHolder.ParameterStyle getStyle();

	void setStyle( RestParamsPropertyHolder.ParameterStyle style );

	void setType( QName type );

	default String getDescription()
	{
		return null;
	}

	default String getDefaultValue()
	{
		return null;
	}

	default boolean isReadOnly()
	{
		return false;
	}

	default String getDataType()
	{
		return getType() == null ? null : getType().getLocalPart();
	}

	default boolean isRequestPart()
	{
		return false;
	}

	default SchemaType getSchemaType()
	{
		return null;
	}
}

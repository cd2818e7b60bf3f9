package com.eviware.soapui.impl.rest.support;

/**
 * The parameters of a REST resource, method or request, in order.
 */
public interface RestParamsPropertyHolder
{
	/**
	 * Where a parameter goes in the request: a matrix parameter or a template segment of the path,
	 * a header, a query parameter, or nowhere (plain).
	 */
	enum ParameterStyle
	{
		MATRIX, HEADER, QUERY, TEMPLATE, PLAIN
	}

	int getPropertyCount();

	RestParamProperty getPropertyAt( int index );

	boolean hasProperty( String name );

	RestParamProperty getProperty( String name );
}

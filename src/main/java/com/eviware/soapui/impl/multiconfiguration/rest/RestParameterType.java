/*
 * Names the kinds of REST parameter with display labels and converts between labels and constants.
 * get matches a label case-insensitively and falls back to a given default, getNames lists every
 * label in declaration order, and getRequestNames lists all but HTTP.
 */
package com.eviware.soapui.impl.multiconfiguration.rest;

public enum RestParameterType
{
	MATRIX( "Matrix" ), HEADER( "Header" ), QUERY( "Query" ), TEMPLATE( "Template" ), HTTP( "HTTP" );

	private String label;
	private final static int REQUEST_NAME_COUNT = 4;

	private RestParameterType( String src )
	{
		this.label = src;
	}

	public String getName()
	{
		return label;
	}

	/**
	 * A null or unmatched string matches no label, so the default is returned.
	 */
	public static RestParameterType get( String stringType, RestParameterType defaultRestParameterType )
	{
		RestParameterType result = defaultRestParameterType;

		for( RestParameterType restParameterType : values() )
		{
			if( restParameterType.getName().equalsIgnoreCase( stringType ) )
			{
				result = restParameterType;
				break;
			}
		}

		return result;
	}

	/**
	 * The array is sized for every constant but HTTP; since HTTP is declared last, indices 0 to 3
	 * are filled and the final index is skipped, giving Matrix, Header, Query, Template.
	 */
	public static String[] getRequestNames()
	{
		RestParameterType[] values = RestParameterType.values();
		String[] names = new String[REQUEST_NAME_COUNT];
		for( int i = 0; i < values.length; i++ )
		{
			if( values[i] != RestParameterType.HTTP )
			{
				names[i] = values[i].getName();
			}
		}
		return names;
	}

	public static String[] getNames()
	{
		RestParameterType[] values = RestParameterType.values();
		String[] names = new String[values.length];
		for( int i = 0; i < values.length; i++ )
		{
			names[i] = values[i].getName();
		}
		return names;
	}
}

/*
 * An ArrayList of strings holding a given array's elements in order.
 */
package com.eviware.soapui.support.types;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A list of strings.
 */
public class StringList extends ArrayList<String>
{
	public StringList( String[] strings )
	{
		super( Arrays.asList( strings ) );
	}
}

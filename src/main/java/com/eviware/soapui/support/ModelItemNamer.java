package com.eviware.soapui.support;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import com.eviware.soapui.model.ModelItem;

/**
 * Makes names for new model items that differ from the names already in use, by adding " 1",
 * " 2", ... to a base name.
 */
public class ModelItemNamer
{
	public enum NumberSuffixStrategy
	{
		/** Always add a number, the lowest that gives a free name. */
		ALWAYS_SUFFIX,
		/** Keep the base name when it is free; add a number only on a conflict. */
		SUFFIX_WHEN_CONFLICT_FOUND
	}

	private ModelItemNamer()
	{
	}

	/**
	 * The existing items are model items or names; numbered names start at 1.
	 */
	public static String createName( String baseName, Collection<?> existingItems )
	{
		return createName( baseName, existingItems, NumberSuffixStrategy.ALWAYS_SUFFIX );
	}

	public static String createName( String baseName, Collection<?> existingItems, NumberSuffixStrategy strategy )
	{
		Set<String> names = new HashSet<>();
		if( existingItems != null )
		{
			for( Object item : existingItems )
				names.add( item instanceof ModelItem ? ( ( ModelItem )item ).getName() : String.valueOf( item ) );
		}

		if( strategy == NumberSuffixStrategy.SUFFIX_WHEN_CONFLICT_FOUND && !names.contains( baseName ) )
			return baseName;

		int number = 1;
		while( names.contains( baseName + " " + number ) )
			number++ ;
		return baseName + " " + number;
	}
}

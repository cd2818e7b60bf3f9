package com.eviware.soapui.model.propertyexpansion;

import com.eviware.soapui.model.ModelItem;

/**
 * Named values that property expansions <code>${name}</code> read, kept during a run (for example
 * the run context of a mock service).
 */
public interface PropertyExpansionContext
{
	Object getProperty( String name );

	void setProperty( String name, Object value );

	boolean hasProperty( String name );

	/**
	 * The model item the run belongs to.
	 */
	ModelItem getModelItem();
}

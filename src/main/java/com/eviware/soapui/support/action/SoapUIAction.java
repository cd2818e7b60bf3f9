package com.eviware.soapui.support.action;

import com.eviware.soapui.model.ModelItem;

/**
 * An action of the program on a model item, found by id in the action registry.
 */
public interface SoapUIAction<T extends ModelItem>
{
	String getName();

	String getDescription();

	void perform( T target, Object param );
}

package com.eviware.soapui.impl.wsdl.actions.support;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

/**
 * Base of the "Add to Test Case" actions of operations: each opens the dialog that makes a test
 * step for its operation (of type T) in a test case the user picks.
 */
public abstract class AbstractAddToTestCaseAction<T extends ModelItem> extends AbstractSoapUIAction<T>
{
	protected AbstractAddToTestCaseAction( String name, String description )
	{
		super( name, description );
	}
}

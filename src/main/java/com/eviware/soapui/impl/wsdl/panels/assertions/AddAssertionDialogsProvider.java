package com.eviware.soapui.impl.wsdl.panels.assertions;

import com.eviware.soapui.model.ModelItem;

/**
 * The dialogs that add assertions to a test step, registered by the desktop in ApplicationEnvironment.
 */
public interface AddAssertionDialogsProvider
{
	/**
	 * Lets the user pick one of the registered assertions and adds it to the item (an Assertable);
	 * returns the added assertion, or null when cancelled or when the item takes no assertions.
	 */
	ModelItem showAddAssertionDialog( ModelItem assertable );
}

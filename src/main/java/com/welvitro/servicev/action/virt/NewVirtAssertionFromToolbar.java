/*
 * This toolbar action is enabled only for items that can hold assertions. An assertion label
 * passed in as the parameter is used as is. Otherwise the user picks one of the registry's
 * available assertion names.
 */
package com.welvitro.servicev.action.virt;

import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;

/**
 * Toolbar "New Assertion": adds an assertion of the kind the user picks to the selected virt
 * operation.
 */
public class NewVirtAssertionFromToolbar extends AbstractToolBarAction<ModelItem>
{
	public NewVirtAssertionFromToolbar()
	{
		super( "New Assertion", "Add an assertion to the selected virtual service", ModelItem.class );
	}

	@Override
	public boolean shouldBeEnabledFor( ModelItem item )
	{
		return item instanceof Assertable;
	}

	@Override
	public void perform( ModelItem item, Object param )
	{
		// Any non-null parameter counts as a label, and its toString is the assertion name.
		// Cancelling the prompt adds nothing.
		Object label = param != null ? param
				: UISupport.prompt( "Assertion to add", "New Assertion", TestAssertionRegistry.getAvailableAssertionNames() );
		if( label != null )
			( ( Assertable )item ).addAssertion( label.toString() );
	}
}

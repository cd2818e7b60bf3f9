/*
 * Shows a Swing choice of the registered assertion names and adds the picked one to the given
 * item, using one shared instance.
 */
package com.eviware.soapui.impl.wsdl.panels.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.support.UISupport;

import javax.swing.JOptionPane;

/**
 * The Swing add-assertion dialog: a choice among the assertions of the assertion registry.
 */
public class AddAssertionDialogsProviderImpl implements AddAssertionDialogsProvider
{
	/**
	 * One shared instance; the class keeps no state of its own.
	 */
	private static final AddAssertionDialogsProviderImpl instance = new AddAssertionDialogsProviderImpl();

	public static AddAssertionDialogsProviderImpl getInstance()
	{
		return instance;
	}

	@Override
	public TestAssertion showAddAssertionDialog( ModelItem modelItem )
	{
		// Items that are not Assertable get no dialog and null.
		if( !( modelItem instanceof Assertable ) )
			return null;
		Assertable assertable = ( Assertable )modelItem;
		String[] names = TestAssertionRegistry.getAvailableAssertionNames();
		// The first registry name is preselected, or none when the registry lists none; closing or
		// cancelling the dialog gives null, so nothing is added.
		Object selected = JOptionPane.showInputDialog( UISupport.getMainFrame(), "Select assertion to add", "Add Assertion",
				JOptionPane.PLAIN_MESSAGE, null, names, names.length > 0 ? names[0] : null );
		return selected == null ? null : assertable.addAssertion( selected.toString() );
	}
}

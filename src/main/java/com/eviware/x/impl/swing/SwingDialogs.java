/*
 * Implements the dialogs interface for Swing: confirmations go straight to UISupport.confirm, and
 * each progress request builds a new SwingProgressDialog from the given label, step count, initial
 * text and cancel flag.
 */
package com.eviware.x.impl.swing;

import com.eviware.soapui.support.UISupport;
import com.eviware.x.dialogs.XDialogs;
import com.eviware.x.dialogs.XProgressDialog;

/**
 * Questions through UISupport and progress dialogs over the main window.
 */
public class SwingDialogs implements XDialogs
{
	@Override
	public boolean confirm( String question, String title )
	{
		return UISupport.confirm( question, title );
	}

	@Override
	public XProgressDialog createProgressDialog( String label, int steps, String initialValue, boolean canCancel )
	{
		return new SwingProgressDialog( label, steps, initialValue, canCancel );
	}
}

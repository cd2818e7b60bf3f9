package com.eviware.x.dialogs;

/**
 * Questions to the user and progress dialogs.
 */
public interface XDialogs
{
	boolean confirm( String question, String title );

	/**
	 * @param steps the number of steps of the work, 0 when unknown
	 * @param initialValue the first status line (null for none)
	 */
	XProgressDialog createProgressDialog( String label, int steps, String initialValue, boolean canCancel );
}

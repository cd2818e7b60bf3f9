package com.eviware.x.form;

/**
 * One field of a form, read and written as a string (a ticked box reads "true").
 */
public interface XFormField
{
	String getValue();

	/**
	 * Listeners hear of the change only when the value differs from the one before.
	 */
	void setValue( String value );

	void setEnabled( boolean enabled );

	/**
	 * Hides or shows the field together with its label.
	 */
	void setVisible( boolean visible );

	void addFormFieldListener( XFormFieldListener listener );
}

package com.eviware.x.form;

/**
 * A dialog showing a form whose fields are looked up by their names.
 */
public interface XFormDialog
{
	/**
	 * Shows the dialog and waits until it is closed.
	 *
	 * @return true when it was closed with OK, false when cancelled
	 */
	boolean show();

	/**
	 * @return the field's value, or null when the form has no field of that name
	 */
	String getValue( String name );

	/**
	 * @return the position of the chosen option among the field's options, or -1 when none is chosen
	 *         or the field has no options
	 */
	int getValueIndex( String name );

	/**
	 * @return the field, or null when the form has no field of that name
	 */
	XFormField getFormField( String name );

	void setSize( int width, int height );
}

/*
 * Callback receiving the changed field with its new and previous values.
 */
package com.eviware.x.form;

public interface XFormFieldListener
{
	void valueChanged( XFormField sourceField, String newValue, String oldValue );
}

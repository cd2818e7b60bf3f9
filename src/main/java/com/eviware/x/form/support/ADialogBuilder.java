/*
 * Reads the AForm annotation of the class for the dialog's title, description, help and icon. Each
 * public constant carrying AField then becomes either a separator row or a form field registered
 * under the field's name.
 */
package com.eviware.x.form.support;

import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.x.form.XFormDialog;
import com.eviware.x.impl.swing.AbstractSwingXFormField;
import com.eviware.x.impl.swing.FileFormField;
import com.eviware.x.impl.swing.JCheckBoxFormField;
import com.eviware.x.impl.swing.JLabelFormField;
import com.eviware.x.impl.swing.SwingXFormDialog;

import java.lang.reflect.Field;

import javax.swing.JSeparator;

/**
 * Builds a dialog from an interface marked with {@link AForm}: one field per {@link AField} constant,
 * in the order the constants are declared.
 */
public class ADialogBuilder
{
	public static XFormDialog buildDialog( Class<?> formClass, ActionList actions )
	{
		AForm form = formClass.getAnnotation( AForm.class );
		SwingXFormDialog dialog = new SwingXFormDialog( form.name(), form.description(), form.helpUrl(), form.icon(),
				actions );
		for( Field constant : formClass.getFields() )
		{
			AField field = constant.getAnnotation( AField.class );
			if( field == null )
				continue;
			// Separators get a plain row and no name, so they cannot be looked up.
			if( field.type() == AField.AFieldType.SEPARATOR )
			{
				dialog.addRow( new JSeparator() );
				continue;
			}
			AbstractSwingXFormField<?> formField = switch( field.type() )
			{
			case BOOLEAN -> new JCheckBoxFormField( field.description() );
			case FILE -> new FileFormField( field.description() );
			case LABEL -> new JLabelFormField( field.description() );
			case RADIOGROUP -> new XFormRadioGroup( field.values() );
			// Every other type has a case, so only a type added to AFieldType without one throws
			// here.
			default -> throw new IllegalArgumentException( "No field of type " + field.type() );
			};
			// The other field types take the description in their constructors; a radio group gets
			// it here, as a tooltip, when it is not blank.
			if( field.type() == AField.AFieldType.RADIOGROUP && StringUtils.hasContent( field.description() ) )
				formField.getComponent().setToolTipText( field.description() );
			dialog.addField( field.name(), formField );
		}
		return dialog;
	}
}

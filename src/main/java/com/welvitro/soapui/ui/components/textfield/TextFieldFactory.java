/*
 * Static helpers that build the project's text inputs and a number spinner with preset styling.
 */
package com.welvitro.soapui.ui.components.textfield;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.FileTextField;
import com.welvitro.soapui.ui.components.textfield.hinttextfield.HintTextField;

import java.awt.Component;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class TextFieldFactory
{


	public static TextField createTextField()
	{
		// Plain fields get the outlined border, which the bare constructor does not add.
		return new TextField().withBorder( true );
	}

	public static TextField createPasswordTextField()
	{
		return createTextField().withHidePassword( true );
	}

	public static FileTextField createFileTextField()
	{
		return new FileTextField();
	}

	public static HintTextField createHintTextField( String hintText )
	{
		return new HintTextField( hintText );
	}

	/**
	 * Create JSpinner with given value, minimum, maximum and step size.
	 * Also set background and text color.
	 * @param value
	 * @param minimum
	 * @param maximum
	 * @param stepSize
	 */
	public static JSpinner createNumberSpinner( int value, int minimum, int maximum, int stepSize )
	{
		// SpinnerNumberModel rejects a value outside minimum..maximum with
		// IllegalArgumentException. The default number editor holds its formatted text field as
		// its first child, which is the component recoloured below; the count check skips styling
		// if the editor has no children.
		JSpinner spinner = new JSpinner( new SpinnerNumberModel( value, minimum, maximum, stepSize ) );
		if( spinner.getEditor().getComponentCount() > 0 )
		{
			Component editor = spinner.getEditor().getComponent( 0 );
			editor.setBackground( GlobalStyles.TextField.ENABLED_COLOR );
			editor.setForeground( GlobalStyles.Common.ENABLED_TEXT_COLOR );
		}
		return spinner;
	}

}

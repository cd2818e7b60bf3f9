/*
 * Shared borders, colour, cursor and icons for the hint text field.
 */
package com.welvitro.soapui.ui.components.textfield.hinttextfield;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class HintTextFieldStyle
{

	public static final int DEFAULT_MARGIN = 8;
	private static final int COMPOUND_BORDER_THICKNESS = 1;
	private static final int SINGULAR_BORDER_THICKNESS = 2;

	public static final Cursor HAND_CURSOR = Cursor.getPredefinedCursor( Cursor.HAND_CURSOR );

	private static final Color TEXT_FIELD_MOUSE_HOVER_COLOR = new Color( 0, 160, 180 );


	/**
	 * A one-pixel empty gap outside a one-pixel line gives insets of 1 + 1 = 2 on every side,
	 * matching the two-pixel focus line border, so switching between default, hover and focus
	 * borders never changes the field's size.
	 */
	public static final Border TEXT_FIELD_BORDER_DEFAULT = BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder( COMPOUND_BORDER_THICKNESS, COMPOUND_BORDER_THICKNESS,
					COMPOUND_BORDER_THICKNESS, COMPOUND_BORDER_THICKNESS ),
			BorderFactory.createLineBorder( GlobalStyles.Button.ENABLED_BORDER_COLOR_WHITE,
					COMPOUND_BORDER_THICKNESS ) );

	/**
	 * Same layout as the default border; only the line takes the hover colour.
	 */
	public static final Border TEXT_FIELD_BORDER_HOVER = BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder( COMPOUND_BORDER_THICKNESS, COMPOUND_BORDER_THICKNESS,
					COMPOUND_BORDER_THICKNESS, COMPOUND_BORDER_THICKNESS ),
			BorderFactory.createLineBorder( TEXT_FIELD_MOUSE_HOVER_COLOR, COMPOUND_BORDER_THICKNESS ) );

	public static final Border TEXT_FIELD_BORDER_FOCUS = new LineBorder( TEXT_FIELD_MOUSE_HOVER_COLOR, SINGULAR_BORDER_THICKNESS );

	/**
	 * Icons are loaded by path from the classpath resource root.
	 */
	public static final ImageIcon SEARCH_IMAGE = UISupport.createImageIcon( "/component_search.png" );
	public static final ImageIcon CLEAR_IMAGE = UISupport.createImageIcon( "/close-6x6.png" );


}

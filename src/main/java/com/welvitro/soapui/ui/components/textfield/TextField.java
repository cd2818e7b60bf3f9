/*
 * Styled single-line text field that shows a grey hint in place of empty text and recolours its
 * border for idle, hover and focus states. The hint is written into the real text through
 * super.setText while showingHintText is set, and getText then reports an empty string, so callers
 * never read the hint as a value. Gaining focus clears the hint and applies the active border.
 * Losing focus, disabling, setHintText and paste restore the hint whenever the text is empty. The
 * with methods return the same instance so a field can be configured in one chained expression.
 */
package com.welvitro.soapui.ui.components.textfield;

import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.components.JUndoableTextField;
import com.eviware.soapui.support.swing.JTextComponentPopupMenu;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.FontFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class TextField extends JUndoableTextField implements FocusListener
{

	private static final Color DEFAULT_BORDER_COLOR = GlobalStyles.TextField.BORDER_COLOR;
	private static final Color DEFAULT_BORDER_COLOR_ACTIVE = GlobalStyles.TextField.BORDER_COLOR_ACTIVE;
	private static final int TEXT_LEFT_MARGIN = 8;

	private static final Color TEXT_FONT_COLOR = GlobalStyles.Fonts.REGULAR_COLOR;
	private static final Color HINT_FONT_COLOR = GlobalStyles.Fonts.LIGHT_COLOR;

	private static final int PREFERRED_WIDTH = 60;
	private static final Color DEFAULT_BORDER_COLOR_HOVER = GlobalStyles.Borders.HOVERED_COLOR;
	private static final int TEXT_VERTICAL_OFFSET = 3;

	private String hintText;
	/**
	 * While true, the component's actual text is the hint, and getText hides it by returning an
	 * empty string.
	 */
	private boolean showingHintText;
	/**
	 * When false, setTextFieldBorder adds only the inner padding, with no visible line.
	 */
	private boolean hasBorder;
	private Color borderColor = null;
	private Color borderActiveColor = null;

	public TextField()
	{
		super();

		super.addFocusListener( this );

		setForeground( GlobalStyles.getDefaultFontColor() );
		setBackground( GlobalStyles.Common.TEXT_FIELD_BACKGROUND );

		addMouseListener( new MouseAdapter()
		{

			// Hover colouring applies only to an enabled field without focus, so the pointer never
			// replaces the active border of a field being edited.
			private boolean canBeHovered()
			{
				if( isEnabled() && !hasFocus() )
				{
					return true;
				}
				return false;
			}

			@Override
			public void mouseEntered( MouseEvent e )
			{
				super.mouseEntered( e );
				if( canBeHovered() )
				{
					setTextFieldBorder( getBorderHoverColor() );
				}
			}

			@Override
			public void mouseExited( MouseEvent e )
			{
				super.mouseEntered( e );
				if( canBeHovered() )
				{
					setTextFieldBorder( getBorderColor() );
				}
			}
		} );
		JTextComponentPopupMenu.add( this );
		// Starts in hint mode with a null hint and empty text, so getText returns an empty string
		// until real text is set.
		showingHintText = true;
		setFont( FontFactory.createRegular() );
		setForeground( HINT_FONT_COLOR );

		setPreferredSize( new Dimension( PREFERRED_WIDTH, 24 ) );
		// Minimum equals the preferred 60 x 24, so layouts cannot shrink the field below that.
		setMinimumSize( getPreferredSize() );
	}

	private void setTextFieldBorder( Color color )
	{
		// Padding of 3 pixels top and bottom and 8 on the left, wrapped in a one-pixel line of the
		// given colour only when hasBorder is set; a null outside border leaves just the padding.
		Border marginBorder = new EmptyBorder( TEXT_VERTICAL_OFFSET, TEXT_LEFT_MARGIN, TEXT_VERTICAL_OFFSET, 0 );
		Border outsideBorder = null;
		if( hasBorder )
		{
			outsideBorder = BorderFactory.createLineBorder( color );
		}
		CompoundBorder border = new CompoundBorder( outsideBorder, marginBorder );
		setBorder( border );
	}

	@Override
	public void focusGained( FocusEvent e )
	{
		setTextFieldBorder( getBorderActiveColor() );
		hideHintText();
	}

	@Override
	public void focusLost( FocusEvent e )
	{
		setTextFieldBorder( getBorderColor() );
		showHintText();
	}

	@Override
	public void setEnabled( boolean enabled )
	{
		super.setEnabled( enabled );
		if( enabled )
		{
			setBackground( GlobalStyles.TextField.ENABLED_COLOR );
		}
		else
		{
			setBackground( GlobalStyles.TextField.DISABLED_COLOR );
			showHintText();
		}
	}

	public TextField withText( String text )
	{
		setText( text );
		return this;
	}

	public TextField withHint( String hint )
	{
		setHintText( hint );
		return this;
	}

	public TextField withBorder( boolean hasBorder )
	{
		this.hasBorder = hasBorder;
		setTextFieldBorder( getBorderColor() );
		return this;
	}

	public TextField withHidePassword( boolean hidePassword )
	{
		setHidePassword( hidePassword );
		return this;
	}

	public TextField withWidth( int width )
	{
		setPreferredSize( new Dimension( width, (int)getPreferredSize().getHeight() ) );
		return this;
	}

	public TextField withMaximumWidth( int width )
	{
		setMaximumSize( new Dimension( width, (int)getPreferredSize().getHeight() ) );
		return this;
	}

	public TextField withColumns( int columns )
	{
		setColumns( columns );
		return this;
	}

	@Override
	public void setText( String text )
	{
		// Null or empty input leaves hint mode as it is, so setText("") on a field showing its
		// hint still reports empty. Any other text switches to the normal colour; for example,
		// setText("abc") clears the flag and getText then returns "abc".
		if( !StringUtils.isNullOrEmpty( text ) )
		{
			setForeground( TEXT_FONT_COLOR );
			showingHintText = false;
		}
		super.setText( text );
	}

	public void setHintText( String hintText )
	{
		this.hintText = hintText;
		// Reuses focusLost to reset the border to its idle colour and show the new hint if the
		// field is empty.
		focusLost( null );
	}

	private void hideHintText()
	{
		// Empty here covers both real empty text and hint mode, since getText returns an empty
		// string for both.
		if( StringUtils.isNullOrEmpty( getText() ) )
		{
			super.setText( "" );
			setForeground( TEXT_FONT_COLOR );
			showingHintText = false;
		}
	}

	private void showHintText()
	{
		if( StringUtils.isNullOrEmpty( getText() ) )
		{
			super.setText( hintText );
			setForeground( HINT_FONT_COLOR );
			showingHintText = true;
		}
	}

	@Override
	public String getText()
	{
		return showingHintText ? "" : super.getText();
	}

	@Override
	public void paste()
	{
		// Removing the hint first means pasted text is not appended to it; the hint returns only
		// if the paste left the field empty.
		hideHintText();
		super.paste();
		showHintText();
	}

	@Override
	public void setBorder( Border border )
	{
		// Null is ignored, so the current padded border stays in place.
		if( border == null )
		{
			return;
		}
		super.setBorder( border );
	}

	private Color getBorderColor()
	{
		return null == borderColor ? DEFAULT_BORDER_COLOR : borderColor;
	}

	/**
	 * Takes effect the next time a border is applied: on focus loss, hover exit or withBorder.
	 */
	public void setBorderColor( Color borderColor )
	{
		this.borderColor = borderColor;
	}

	private Color getBorderActiveColor()
	{
		return null == borderActiveColor ? DEFAULT_BORDER_COLOR_ACTIVE : borderActiveColor;
	}

	public void setBorderActiveColor( Color borderActiveColor )
	{
		this.borderActiveColor = borderActiveColor;
	}

	private Color getBorderHoverColor()
	{
		return DEFAULT_BORDER_COLOR_HOVER;
	}
}

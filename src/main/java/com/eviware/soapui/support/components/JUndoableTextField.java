/*
 * A text field whose document edits go to an undo manager, with the platform's menu shortcut plus
 * Z and Y bound to undo and redo through the input and action maps. Hiding the text installs a UI
 * whose view draws one bullet per character and maps caret positions and mouse points by the
 * bullet width, while the document keeps the real text.
 */
package com.eviware.soapui.support.components;

import com.eviware.soapui.support.swing.JTextComponentPopupMenu;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.FieldView;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * A text field with undo (Ctrl/Cmd+Z) and redo (Ctrl/Cmd+Y) of its edits, optionally with the
 * cut/copy/paste popup menu, that can hide its text as a password field does.
 */
public class JUndoableTextField extends JTextField
{
	private final UndoManager undoManager = new UndoManager();
	private boolean hidePassword;

	public JUndoableTextField()
	{
		this( false );
	}

	public JUndoableTextField( boolean addPopup )
	{
		getDocument().addUndoableEditListener( undoManager );
		// This mask is Ctrl on most platforms and Cmd on macOS.
		int shortcut = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_Z, shortcut ), "undo" );
		getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_Y, shortcut ), "redo" );
		getActionMap().put( "undo", new AbstractAction()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				try
				{
					undoManager.undo();
				}
				catch( CannotUndoException ignored )
				{
					// nothing left to undo
				}
			}
		} );
		getActionMap().put( "redo", new AbstractAction()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				try
				{
					undoManager.redo();
				}
				catch( CannotRedoException ignored )
				{
					// nothing left to redo
				}
			}
		} );
		if( addPopup )
			JTextComponentPopupMenu.add( this );
	}

	/**
	 * Shows every character as a bullet, as a password field does, while the text stays as typed.
	 */
	public void setHidePassword( boolean hidePassword )
	{
		this.hidePassword = hidePassword;
		setUI( new BasicTextFieldUI()
		{
			@Override
			public View create( Element element )
			{
				// The flag is read whenever the UI builds the field's view, which setUI does at
				// once.
				return JUndoableTextField.this.hidePassword ? new MaskedFieldView( element ) : super.create( element );
			}
		} );
	}

	private static class MaskedFieldView extends FieldView
	{
		private static final char ECHO_CHAR = '\u2022';

		MaskedFieldView( Element element )
		{
			super( element );
		}

		private float drawEcho( Graphics2D g, float x, float y, int p0, int p1 )
		{
			// One bullet per character in the range: p0 2 and p1 5 give three bullets. The
			// returned x is where the next run starts.
			String echo = String.valueOf( ECHO_CHAR ).repeat( p1 - p0 );
			g.drawString( echo, x, y );
			return x + g.getFontMetrics().stringWidth( echo );
		}

		@Override
		protected float drawUnselectedText( Graphics2D g, float x, float y, int p0, int p1 )
		{
			// A disabled field draws its bullets in a darker shade of its background.
			g.setColor( getContainer().isEnabled() ? getContainer().getForeground() : getContainer().getBackground().darker() );
			return drawEcho( g, x, y, p0, p1 );
		}

		@Override
		protected float drawSelectedText( Graphics2D g, float x, float y, int p0, int p1 )
		{
			g.setColor( ( ( JTextComponent )getContainer() ).getSelectedTextColor() );
			return drawEcho( g, x, y, p0, p1 );
		}

		private int echoWidth()
		{
			return getContainer().getFontMetrics( getContainer().getFont() ).charWidth( ECHO_CHAR );
		}

		@Override
		public Shape modelToView( int pos, Shape a, Position.Bias b ) throws BadLocationException
		{
			Rectangle alloc = adjustAllocation( a ).getBounds();
			// The caret for pos sits pos minus the start offset bullets in, so position 3 with
			// 6-pixel bullets lies 18 pixels in. The width of 1 makes a caret-wide rectangle.
			alloc.x += ( pos - getStartOffset() ) * echoWidth();
			alloc.width = 1;
			return alloc;
		}

		@Override
		public int viewToModel( float fx, float fy, Shape a, Position.Bias[] bias )
		{
			bias[0] = Position.Bias.Forward;
			Rectangle alloc = adjustAllocation( a ).getBounds();
			// Rounding picks the nearer bullet boundary: a point 20 pixels in with 6-pixel bullets
			// gives 3.33, so position 3. The result is clamped between the start offset and the
			// end offset minus one, which leaves out the trailing newline every Swing document
			// holds.
			int n = Math.round( ( fx - alloc.x ) / echoWidth() );
			return Math.max( getStartOffset(), Math.min( getEndOffset() - 1, getStartOffset() + n ) );
		}

		@Override
		public float getPreferredSpan( int axis )
		{
			// The end offset less one again leaves out that newline, so three characters with
			// 6-pixel bullets want 18 pixels.
			return axis == X_AXIS ? ( getEndOffset() - getStartOffset() - 1 ) * echoWidth() : super.getPreferredSpan( axis );
		}
	}
}

/*
 * Panel wrapping a transparent JTextField, with a placeholder label inside the text field that is
 * hidden as soon as the document has content. The panel draws the border. Focus on the inner field
 * switches it to the focus style, and the pointer entering or leaving the panel or field switches
 * between hover and default unless the field has focus. Enter presses in the field are consumed
 * and forwarded to registered EnterListeners. release detaches the key, mouse and focus listeners
 * this class added.
 */
package com.welvitro.soapui.ui.components.textfield.hinttextfield;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.FontFactory;
import com.welvitro.soapui.ui.components.textfield.EnterListener;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class HintTextField extends JPanel implements Releasable
{
	

	/**
	 * Listeners are called in registration order on each Enter press; a listener added twice is
	 * called once per registration.
	 */
	private final List<EnterListener> enterListeners = new LinkedList<EnterListener>();

	private final JTextField textField = new JTextField();

	private final KeyListener keyListener = new KeyAdapter()
	{

		@Override
		public void keyPressed( KeyEvent e )
		{
			super.keyPressed( e );
			if( KeyEvent.VK_ENTER == e.getKeyCode() )
			{
				// Consuming the event keeps Enter from being processed further by the text field.
				e.consume();
				notifyEnterListeners();
			}
		}
	};

	private final MouseListener mouseEnterListener = new MouseAdapter()
	{

		@Override
		public void mouseEntered( MouseEvent e )
		{
			super.mouseEntered( e );
			// This listener is attached to both the panel and the field, so the border reacts
			// wherever the pointer is; with focus, the focus border is left alone.
			if( !textField.hasFocus() )
			{
				setBorder( HintTextFieldStyle.TEXT_FIELD_BORDER_HOVER );
			}
		}

		@Override
		public void mouseExited( MouseEvent e )
		{
			super.mouseEntered( e );
			if( !textField.hasFocus() )
			{
				setBorder( HintTextFieldStyle.TEXT_FIELD_BORDER_DEFAULT );
			}
		}

	};

	private final FocusListener focusListener = new FocusAdapter()
	{

		@Override
		public void focusGained( FocusEvent e )
		{
			super.focusGained( e );
			setBorder( HintTextFieldStyle.TEXT_FIELD_BORDER_FOCUS );
		}

		@Override
		public void focusLost( FocusEvent e )
		{
			super.focusLost( e );
			setBorder( HintTextFieldStyle.TEXT_FIELD_BORDER_DEFAULT );
		}

	};

	private JLabel placeholderLabel;

	private String hintText;

	public HintTextField( @Nullable String hintText )
	{
		super( new BorderLayout() );
		// The hint must be stored before buildComponents, because createPlaceholder reads it for
		// the label; a null hint becomes an empty string.
		setHintText( hintText );
		setOpaque( true );
		setBorder( HintTextFieldStyle.TEXT_FIELD_BORDER_DEFAULT );
		buildComponents();
		addMouseListener( mouseEnterListener );
	}

	protected void addEnterListener( EnterListener enterListener )
	{
		enterListeners.add( enterListener );
	}

	private void buildComponents()
	{
		createTextField();
		createPlaceholder();
	}

	public void clear()
	{
		textField.setText( null );
	}

	private void createPlaceholder()
	{
		// The label is added with no constraint, which BorderLayout places in its centre, covering
		// the field's area.
		textField.setLayout( new BorderLayout() );
		placeholderLabel = new JLabel( getHintText() );
		placeholderLabel.setFont( FontFactory.createItalic() );
		placeholderLabel.setForeground( GlobalStyles.TreeStyle.BORDER_COLOR );
		textField.add( placeholderLabel );
	}

	private void createTextField()
	{
		textField.getDocument().addDocumentListener( new DocumentListenerAdapter()
		{

			@Override
			public void update( Document document )
			{
				try
				{
					// Reads the whole document on each update and toggles the placeholder based on
					// whether it has content.
					String string = document.getText( 0, document.getLength() );
					updateControls( StringUtils.hasContent( string ) );
				}
				catch( BadLocationException e )
				{
					Logging.logError( e );
				}
			}
		} );
		textField.setBorder( BorderFactory.createEmptyBorder( 0, HintTextFieldStyle.DEFAULT_MARGIN, 0, 0 ) );
		textField.setFont( FontFactory.createRegular() );
		// Non-opaque with a transparent background so the panel's own background shows through.
		textField.setOpaque( false );
		textField.setBackground( GlobalStyles.getTransparent() );
		textField.addKeyListener( keyListener );
		textField.addMouseListener( mouseEnterListener );
		textField.addFocusListener( focusListener );
		add( textField, BorderLayout.CENTER );
	}

	public Document getDocument()
	{
		return textField.getDocument();
	}

	public String getHintText()
	{
		return hintText;
	}

	/**
	 * Only the stored value changes; the placeholder label took its text when it was built in the
	 * constructor.
	 */
	public void setHintText( String hintText )
	{
		this.hintText = hintText == null ? "" : hintText;
	}

	public String getText()
	{
		return textField.getText();
	}

	public void setText( String searchText )
	{
		// Null and empty are both written as an empty string.
		textField.setText( StringUtils.isNullOrEmpty( searchText ) ? "" : searchText );
	}

	private void notifyEnterListeners()
	{
		for( EnterListener enterListener : enterListeners )
		{
			enterListener.doEnter();
		}
	}

	@Override
	public void release()
	{
		if( textField != null )
		{
			textField.removeKeyListener( keyListener );
			textField.removeMouseListener( mouseEnterListener );
			textField.removeFocusListener( focusListener );
		}
		removeMouseListener( mouseEnterListener );
	}

	protected void removeEnterListener( EnterListener enterListener )
	{
		enterListeners.remove( enterListener );
	}

	private void setPlaceholderVisible( boolean visible )
	{
		placeholderLabel.setVisible( visible );
	}

	/**
	 * Receives true when the document has content; the placeholder shows only when it does not.
	 */
	protected void updateControls( boolean hasText )
	{
		setPlaceholderVisible( !hasText );
	}
}

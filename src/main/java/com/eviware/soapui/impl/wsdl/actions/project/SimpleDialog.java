package com.eviware.soapui.impl.wsdl.actions.project;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.help.HelpUrl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * A dialog over the main window: an optional description on top, the subclass's content, and a row
 * of OK and Cancel buttons under it (with a help link when there is one). OK closes the dialog when
 * handleOk accepts; Cancel and Escape close it. The content is built the first time the dialog is
 * shown; a dialog without a size of its own then gets the size of its content.
 */
public abstract class SimpleDialog extends JDialog
{
	protected final JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT, 8, 8 ) );

	private final String description;
	private final JButton okButton;
	private HelpUrl helpUrl;
	private boolean built;

	public SimpleDialog( String title, String description, String helpUrl )
	{
		this( title, description, helpUrl, true );
	}

	public SimpleDialog( String title, String description, String helpUrl, boolean modal )
	{
		super( UISupport.getMainFrame(), title, modal );
		this.description = description;
		this.helpUrl = helpUrl != null ? new HelpUrl( helpUrl, "Online help" ) : null;

		okButton = new JButton( new OKAction() );
		buttons.add( okButton );
		buttons.add( new JButton( new CancelAction() ) );
		getRootPane().setDefaultButton( okButton );
		getRootPane().registerKeyboardAction( e -> dispose(), KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ),
				JComponent.WHEN_IN_FOCUSED_WINDOW );
		setDefaultCloseOperation( DISPOSE_ON_CLOSE );
	}

	protected abstract Component buildContent();

	/**
	 * @return true when the input is accepted and the dialog may close
	 */
	protected abstract boolean handleOk();

	/**
	 * Called once the buttons and the content are in place, to change the buttons.
	 */
	protected void modifyButtons()
	{
	}

	protected void setHelpUrlObject( HelpUrl helpUrl )
	{
		this.helpUrl = helpUrl;
	}

	public void setOkButtonLabel( String label )
	{
		okButton.setText( label );
	}

	public void setOkButtonEnabled( boolean enabled )
	{
		okButton.setEnabled( enabled );
	}

	public boolean isOkButtonEnable()
	{
		return okButton.isEnabled();
	}

	@Override
	public void setVisible( boolean visible )
	{
		if( visible && !built )
			build();
		super.setVisible( visible );
	}

	private void build()
	{
		built = true;
		JPanel root = new JPanel( new BorderLayout() );
		if( description != null )
		{
			JLabel descriptionLabel = new JLabel( description );
			descriptionLabel.setBorder( BorderFactory.createEmptyBorder( 8, 8, 8, 8 ) );
			root.add( descriptionLabel, BorderLayout.NORTH );
		}
		root.add( buildContent(), BorderLayout.CENTER );

		JPanel south = new JPanel( new BorderLayout() );
		if( helpUrl != null )
		{
			JLabel link = UISupport.createLabelLink( helpUrl.getUrl(), helpUrl.getLinkText() );
			link.setBorder( BorderFactory.createEmptyBorder( 0, 8, 0, 0 ) );
			south.add( link, BorderLayout.WEST );
		}
		south.add( buttons, BorderLayout.EAST );
		root.add( south, BorderLayout.SOUTH );
		getContentPane().add( root );

		modifyButtons();
		if( getWidth() == 0 || getHeight() == 0 )
			pack();
	}

	public class OKAction extends AbstractAction
	{
		public OKAction()
		{
			super( "OK" );
		}

		@Override
		public void actionPerformed( ActionEvent e )
		{
			if( handleOk() )
				dispose();
		}
	}

	public class CancelAction extends AbstractAction
	{
		public CancelAction()
		{
			super( "Cancel" );
		}

		@Override
		public void actionPerformed( ActionEvent e )
		{
			dispose();
		}
	}
}

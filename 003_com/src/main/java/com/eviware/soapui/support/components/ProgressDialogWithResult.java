package com.eviware.soapui.support.components;

import com.eviware.x.dialogs.Worker;
import com.eviware.x.dialogs.XProgressMonitor;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A modal progress dialog that runs a worker off the event thread and keeps what the worker
 * returned. Without a display the worker simply runs on the calling thread.
 */
public class ProgressDialogWithResult extends JDialog implements XProgressMonitor
{
	private final JLabel label;
	private final JProgressBar progressBar;
	private volatile Object result;

	public ProgressDialogWithResult( String title, String labelText, int length, String initialValue )
	{
		super( ( java.awt.Frame )null, title, true );
		setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
		label = new JLabel( labelText );
		progressBar = new JProgressBar( 0, Math.max( length, 0 ) );
		progressBar.setIndeterminate( length <= 0 );
		progressBar.setStringPainted( initialValue != null && !initialValue.isEmpty() );
		progressBar.setString( initialValue );
		getContentPane().setLayout( new BorderLayout( 8, 8 ) );
		( ( javax.swing.JComponent )getContentPane() ).setBorder( BorderFactory.createEmptyBorder( 12, 12, 12, 12 ) );
		getContentPane().add( label, BorderLayout.NORTH );
		getContentPane().add( progressBar, BorderLayout.CENTER );
		pack();
		setLocationRelativeTo( null );
	}

	/**
	 * Runs the worker and returns when it is done (the dialog closes then).
	 */
	public void run( Worker worker )
	{
		if( GraphicsEnvironment.isHeadless() )
		{
			result = worker.construct( this );
			worker.finished();
			return;
		}
		Thread thread = new Thread( () -> {
			try
			{
				result = worker.construct( this );
			}
			finally
			{
				SwingUtilities.invokeLater( () -> {
					worker.finished();
					dispose();
				} );
			}
		}, getTitle() );
		thread.setDaemon( true );
		// Started once the dialog is open, so the worker's end always closes an open dialog.
		addWindowListener( new java.awt.event.WindowAdapter()
		{
			@Override
			public void windowOpened( java.awt.event.WindowEvent e )
			{
				thread.start();
			}
		} );
		setVisible( true );
	}

	public Object getResult()
	{
		return result;
	}

	@Override
	public void setProgress( int value, String message )
	{
		SwingUtilities.invokeLater( () -> {
			progressBar.setValue( value );
			if( message != null )
				label.setText( message );
		} );
	}
}

/*
 * Runs a worker under a modal dialog with a label and a progress bar and keeps the worker's return
 * value for getResult. run builds the dialog and shows it, which blocks the caller until the
 * dialog is disposed. The worker thread starts only once the window has opened, and when it ends
 * it schedules finished and the dispose on the event thread. setProgress forwards updates from any
 * thread and does nothing until a dialog has been built.
 */
package com.eviware.soapui.support.components;

import com.eviware.x.dialogs.Worker;
import com.eviware.x.dialogs.XProgressMonitor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A modal progress dialog that runs a worker off the event thread and keeps what the worker
 * returned. Without a display no dialog is made: the worker simply runs on the calling thread.
 */
public class ProgressDialogWithResult implements XProgressMonitor
{
	private final String title;
	private final String labelText;
	private final int length;
	private final String initialValue;
	private Dimension size;
	private boolean resizable = true;
	private volatile JLabel label;
	private volatile JProgressBar progressBar;
	/**
	 * Volatile because the worker thread writes it and the caller reads it after run returns.
	 */
	private volatile Object result;

	public ProgressDialogWithResult( String title, String labelText, int length, String initialValue )
	{
		this.title = title;
		this.labelText = labelText;
		this.length = length;
		this.initialValue = initialValue;
	}

	public void setSize( Dimension size )
	{
		this.size = size;
	}

	public void setResizable( boolean resizable )
	{
		this.resizable = resizable;
	}

	/**
	 * Runs the worker and returns when it is done (the dialog closes then).
	 */
	public void run( Worker worker )
	{
		if( GraphicsEnvironment.isHeadless() )
		{
			// Headless, progressBar stays null, so setProgress calls from the worker do nothing.
			result = worker.construct( this );
			worker.finished();
			return;
		}
		JDialog dialog = createDialog();
		Thread thread = new Thread( () -> {
			try
			{
				result = worker.construct( this );
			}
			finally
			{
				// This is in finally so that the dialog closes even when construct throws;
				// otherwise the modal show would never return.
				SwingUtilities.invokeLater( () -> {
					worker.finished();
					dialog.dispose();
				} );
			}
		}, title );
		// As a daemon, this thread does not keep the JVM alive.
		thread.setDaemon( true );
		// Started once the dialog is open, so the worker's end always closes an open dialog.
		dialog.addWindowListener( new java.awt.event.WindowAdapter()
		{
			@Override
			public void windowOpened( java.awt.event.WindowEvent e )
			{
				thread.start();
			}
		} );
		dialog.setVisible( true );
	}

	private JDialog createDialog()
	{
		JDialog dialog = new JDialog( ( java.awt.Frame )null, title, true );
		// The window's close button does nothing, so only the worker's end closes the dialog.
		dialog.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
		label = new JLabel( labelText );
		// A length of zero or less gives an indeterminate bar with range 0 to 0, while a length of
		// 10 gives a bar from 0 to 10.
		progressBar = new JProgressBar( 0, Math.max( length, 0 ) );
		progressBar.setIndeterminate( length <= 0 );
		progressBar.setStringPainted( initialValue != null && !initialValue.isEmpty() );
		progressBar.setString( initialValue );
		JPanel content = new JPanel( new BorderLayout( 8, 8 ) );
		content.setBorder( BorderFactory.createEmptyBorder( 12, 12, 12, 12 ) );
		content.add( label, BorderLayout.NORTH );
		content.add( progressBar, BorderLayout.CENTER );
		dialog.setContentPane( content );
		dialog.setResizable( resizable );
		if( size != null )
			dialog.setSize( size );
		else
			dialog.pack();
		dialog.setLocationRelativeTo( null );
		return dialog;
	}

	public Object getResult()
	{
		return result;
	}

	@Override
	public void setProgress( int value, String message )
	{
		// Reading the field once into a local lets the later lambda use that same bar.
		JProgressBar bar = progressBar;
		if( bar == null )
			return;
		SwingUtilities.invokeLater( () -> {
			bar.setValue( value );
			if( message != null )
				label.setText( message );
		} );
	}
}

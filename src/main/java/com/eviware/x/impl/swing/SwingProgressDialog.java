package com.eviware.x.impl.swing;

import com.eviware.soapui.support.UISupport;
import com.eviware.x.dialogs.Worker;
import com.eviware.x.dialogs.XProgressDialog;
import com.eviware.x.dialogs.XProgressMonitor;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A modal dialog with a progress bar (moving without end when the number of steps is unknown) and
 * a status line, shown while the worker runs on its own thread. When the worker lets the dialog close
 * on cancel, run returns at once. Without a display the worker runs
 * on the calling thread and its progress goes nowhere.
 */
public class SwingProgressDialog implements XProgressDialog
{
	private final String label;
	private final int steps;
	private final String initialValue;
	private final boolean canCancel;

	public SwingProgressDialog( String label, int steps, String initialValue, boolean canCancel )
	{
		this.label = label;
		this.steps = steps;
		this.initialValue = initialValue;
		this.canCancel = canCancel;
	}

	@Override
	public void run( Worker worker ) throws Exception
	{
		if( GraphicsEnvironment.isHeadless() )
		{
			worker.construct( ( value, message ) -> {
			} );
			worker.finished();
			return;
		}

		JDialog dialog = new JDialog( UISupport.getMainFrame(), label, true );
		JProgressBar progressBar = new JProgressBar( 0, Math.max( steps, 1 ) );
		progressBar.setIndeterminate( steps <= 0 );
		JLabel status = new JLabel( initialValue != null ? initialValue : " " );
		JPanel content = new JPanel( new BorderLayout( 8, 8 ) );
		content.setBorder( BorderFactory.createEmptyBorder( 12, 12, 12, 12 ) );
		content.add( status, BorderLayout.NORTH );
		content.add( progressBar, BorderLayout.CENTER );
		AtomicBoolean abandoned = new AtomicBoolean();
		if( canCancel )
		{
			JButton cancel = new JButton( "Cancel" );
			cancel.addActionListener( e -> {
				if( worker.onCancel() )
				{
					abandoned.set( true );
					dialog.dispose();
				}
			} );
			content.add( cancel, BorderLayout.SOUTH );
		}
		dialog.setContentPane( content );
		dialog.setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
		dialog.pack();
		dialog.setLocationRelativeTo( UISupport.getMainFrame() );

		XProgressMonitor monitor = ( value, message ) -> SwingUtilities.invokeLater( () -> {
			if( !progressBar.isIndeterminate() )
				progressBar.setValue( Math.min( progressBar.getMaximum(), value ) );
			status.setText( message );
		} );
		AtomicReference<RuntimeException> failure = new AtomicReference<>();
		Thread thread = new Thread( () -> {
			try
			{
				worker.construct( monitor );
			}
			catch( RuntimeException e )
			{
				failure.set( e );
			}
			finally
			{
				SwingUtilities.invokeLater( dialog::dispose );
			}
		}, "progress-" + label );
		thread.start();
		dialog.setVisible( true );
		// a worker that let the dialog close on cancel is left to end on its own
		if( abandoned.get() )
			return;
		thread.join();
		if( failure.get() != null )
			throw failure.get();
		worker.finished();
	}
}

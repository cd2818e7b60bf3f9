package com.eviware.soapui.support;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Messages and questions to the user. With no display (VirtServer, runners) messages go to the log
 * and questions are answered "no", since nobody can answer them.
 */
public class UISupport
{
	private static final Logger log = LoggerFactory.getLogger( UISupport.class );

	private UISupport()
	{
	}

	public static boolean confirm( String question, String title )
	{
		if( GraphicsEnvironment.isHeadless() )
		{
			log.info( "{}: {} - no user to answer, taken as no", title, question );
			return false;
		}
		AtomicBoolean answer = new AtomicBoolean();
		onEventThread( () -> answer.set( JOptionPane.showConfirmDialog( null, question, title, JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION ) );
		return answer.get();
	}

	public static void showErrorMessage( String message )
	{
		if( GraphicsEnvironment.isHeadless() )
		{
			log.error( message );
			return;
		}
		onEventThread( () -> JOptionPane.showMessageDialog( null, message, "Error", JOptionPane.ERROR_MESSAGE ) );
	}

	public static void showErrorMessage( Throwable error )
	{
		log.error( "Error", error );
		if( !GraphicsEnvironment.isHeadless() )
		{
			String message = error.getMessage() != null ? error.getMessage() : error.toString();
			onEventThread( () -> JOptionPane.showMessageDialog( null, message, "Error", JOptionPane.ERROR_MESSAGE ) );
		}
	}

	public static void showInfoMessage( String message )
	{
		showInfoMessage( message, "Information" );
	}

	public static void showInfoMessage( String message, String title )
	{
		if( GraphicsEnvironment.isHeadless() )
		{
			log.info( "{}: {}", title, message );
			return;
		}
		onEventThread( () -> JOptionPane.showMessageDialog( null, message, title, JOptionPane.INFORMATION_MESSAGE ) );
	}

	/**
	 * Gives every open window the default cursor again (after a wait cursor).
	 */
	public static void resetCursor()
	{
		if( GraphicsEnvironment.isHeadless() )
			return;
		SwingUtilities.invokeLater( () -> {
			for( Frame frame : Frame.getFrames() )
				frame.setCursor( Cursor.getDefaultCursor() );
		} );
	}

	public static boolean isMac()
	{
		return osName().startsWith( "mac" );
	}

	public static boolean isLinux()
	{
		return osName().startsWith( "linux" );
	}

	private static String osName()
	{
		return System.getProperty( "os.name", "" ).toLowerCase( java.util.Locale.ROOT );
	}

	private static void onEventThread( Runnable runnable )
	{
		if( SwingUtilities.isEventDispatchThread() )
		{
			runnable.run();
			return;
		}
		try
		{
			SwingUtilities.invokeAndWait( runnable );
		}
		catch( InterruptedException e )
		{
			Thread.currentThread().interrupt();
		}
		catch( java.lang.reflect.InvocationTargetException e )
		{
			log.error( "Could not show message", e.getCause() );
		}
	}

	public static com.eviware.soapui.support.components.JXToolBar createSmallToolbar()
	{
		com.eviware.soapui.support.components.JXToolBar toolbar = new com.eviware.soapui.support.components.JXToolBar();
		toolbar.setBorder( javax.swing.BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) );
		return toolbar;
	}

	public static javax.swing.JButton createToolbarButton( javax.swing.Action action )
	{
		javax.swing.JButton button = new javax.swing.JButton( action );
		button.setHideActionText( action.getValue( javax.swing.Action.SMALL_ICON ) != null );
		button.setFocusable( false );
		return button;
	}
}

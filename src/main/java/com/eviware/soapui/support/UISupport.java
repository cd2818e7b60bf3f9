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

	/**
	 * A licence problem; the message may hold HTML links (support pages), so it is shown as HTML.
	 */
	public static void showLicenseError( String message )
	{
		if( GraphicsEnvironment.isHeadless() )
		{
			log.error( message );
			return;
		}
		onEventThread( () -> JOptionPane.showMessageDialog( null, "<html>" + message.replace( "\n", "<br>" ) + "</html>", "License Error",
				JOptionPane.ERROR_MESSAGE ) );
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

	/**
	 * A split pane with its two components side by side, without a border of its own.
	 */
	public static javax.swing.JSplitPane createHorizontalSplit()
	{
		javax.swing.JSplitPane splitPane = new javax.swing.JSplitPane( javax.swing.JSplitPane.HORIZONTAL_SPLIT );
		splitPane.setBorder( null );
		splitPane.setContinuousLayout( true );
		return splitPane;
	}

	public static javax.swing.JButton createToolbarButton( javax.swing.Action action )
	{
		javax.swing.JButton button = new javax.swing.JButton( action );
		button.setHideActionText( action.getValue( javax.swing.Action.SMALL_ICON ) != null );
		button.setFocusable( false );
		return button;
	}

	private static final String HELP_BASE_URL = "https://support.welvitro.com/readyapi/docs";
	private static final java.util.Map<String, javax.swing.ImageIcon> imageIcons = new java.util.concurrent.ConcurrentHashMap<>();
	private static javax.swing.JFrame mainFrame;
	private static double currentDpiScale = 1.0;

	/**
	 * Loads an icon from the class path, once per path. SVG icons are drawn by SVGCollectionManager;
	 * a missing icon is a blank one of the default size.
	 */
	public static javax.swing.ImageIcon createImageIcon( String path )
	{
		return imageIcons.computeIfAbsent( path, UISupport::loadImageIcon );
	}

	/**
	 * The icon of a path for the current theme; the light and dark themes share their icons.
	 */
	public static javax.swing.ImageIcon createCurrentModeIcon( String path )
	{
		return createImageIcon( path );
	}

	private static javax.swing.ImageIcon loadImageIcon( String path )
	{
		if( path.toLowerCase( java.util.Locale.ROOT ).endsWith( ".svg" ) )
			return ( javax.swing.ImageIcon )com.eviware.soapui.support.svg.SVGCollectionManager.getOrCreateImage( path,
					com.eviware.soapui.support.svg.SVGIconState.DEFAULT );
		java.net.URL url = UISupport.class.getResource( path.startsWith( "/" ) ? path : "/" + path );
		if( url == null )
		{
			log.warn( "Icon [{}] not found, using a blank placeholder", path );
			return new javax.swing.ImageIcon( new java.awt.image.BufferedImage( 16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB ) );
		}
		return new javax.swing.ImageIcon( url );
	}

	/**
	 * The module type of the desktop module now shown (functional, virts, load ...); null without a
	 * desktop or while no module of a known type is active.
	 */
	public static com.welvitro.ready.core.module.ModuleType getLegacyActiveModuleType()
	{
		com.google.inject.Injector injector = com.welvitro.ready.core.ReadyApiServiceLocator.getInstance().getInjector();
		if( injector == null || injector.getExistingBinding( com.google.inject.Key.get( com.welvitro.ready.core.module.ReadyApiDisplayDispatcher.class ) ) == null )
			return null;
		com.welvitro.ready.core.module.ReadyApiModule active = injector.getInstance( com.welvitro.ready.core.module.ReadyApiDisplayDispatcher.class ).getActiveModule();
		if( active != null )
			for( com.welvitro.ready.core.module.ModuleType type : com.welvitro.ready.core.module.ModuleType.values() )
				if( type.getId().equals( active.getId() ) )
					return type;
		return null;
	}

	/**
	 * Opens the item's panel on the desktop, when the program has a desktop.
	 */
	public static void selectAndShow( com.eviware.soapui.model.ModelItem modelItem )
	{
		com.eviware.soapui.ui.desktop.SoapUIDesktop desktop = com.welvitro.ready.core.ApplicationEnvironment.getDesktop();
		if( desktop != null )
			onEventThread( () -> desktop.showDesktopPanel( modelItem ) );
	}

	public static javax.swing.JFrame getMainFrame()
	{
		return mainFrame;
	}

	public static void setMainFrame( javax.swing.JFrame frame )
	{
		mainFrame = frame;
	}

	/**
	 * The icons of the main window, for dialogs to show the same ones (none before the window exists).
	 */
	public static java.util.List<java.awt.Image> getFrameIcons()
	{
		return mainFrame == null ? new java.util.ArrayList<>() : mainFrame.getIconImages();
	}

	/**
	 * Places a dialog in the middle of the main window, or of the screen when there is none.
	 */
	public static void centerDialog( java.awt.Window dialog )
	{
		centerDialog( dialog, mainFrame );
	}

	public static void centerDialog( java.awt.Window dialog, java.awt.Window owner )
	{
		dialog.setLocationRelativeTo( owner != null && owner.isShowing() ? owner : null );
	}

	private static final com.eviware.soapui.ui.readydialog.support.AddTestRequestDialogFactory ADD_TEST_REQUEST_DIALOG_FACTORY =
			new com.eviware.soapui.ui.readydialog.support.AddTestRequestDialogFactory();

	public static com.eviware.soapui.ui.readydialog.support.AddTestRequestDialogFactory getAddTestRequestDialogFactory()
	{
		return ADD_TEST_REQUEST_DIALOG_FACTORY;
	}

	/**
	 * A dialog picking a Kafka operation of the project, starting at the given one.
	 */
	public static com.eviware.soapui.ui.readydialog.support.AddMessageDrivenOperationDialog createAddMessageDrivenOperationDialog(
			String title, String description, com.eviware.soapui.model.ModelItem project,
			com.eviware.soapui.model.ModelItem operation )
	{
		return new com.eviware.soapui.ui.readydialog.support.AddMessageDrivenOperationDialog( title, description,
				operation != null ? operation : project );
	}

	/**
	 * Tells the desktop that a run of the item started (shown on the status bar).
	 */
	public static void notifyOfTestStarted( com.eviware.soapui.model.ModelItem modelItem )
	{
		com.welvitro.ready.core.EventBus.getEventBus().post(
				new com.eviware.soapui.impl.StatusBarMessage( null, "Running [" + modelItem.getName() + "]" ) );
	}

	public static void notifyOfTestStopped( com.eviware.soapui.model.ModelItem modelItem )
	{
		com.welvitro.ready.core.EventBus.getEventBus().post(
				new com.eviware.soapui.impl.StatusBarMessage( null, "Finished [" + modelItem.getName() + "]" ) );
	}

	/**
	 * Centres the dialog and shows it.
	 */
	public static void showDialog( javax.swing.JDialog dialog )
	{
		centerDialog( dialog );
		dialog.setVisible( true );
	}

	/**
	 * A label that opens the url in the browser when clicked; a url starting with "/" is a page of the
	 * online help.
	 */
	/**
	 * The full address of a help page: a path ("/servicev/...") is resolved against the help site,
	 * a full URL stays as it is. The second argument is taken in the callers' form; every value
	 * resolves the same way.
	 */
	public static String modifyUrl( String url, int variant )
	{
		return url.startsWith( "/" ) ? HELP_BASE_URL + url : url;
	}

	public static javax.swing.JLabel createLabelLink( String url, String text )
	{
		String target = modifyUrl( url, 0 );
		javax.swing.JLabel label = new javax.swing.JLabel( "<html><a href=\"" + target + "\">" + text + "</a></html>" );
		label.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
		label.setToolTipText( target );
		label.addMouseListener( new java.awt.event.MouseAdapter()
		{
			@Override
			public void mouseClicked( java.awt.event.MouseEvent e )
			{
				openUrl( target );
			}
		} );
		return label;
	}

	private static void openUrl( String url )
	{
		try
		{
			java.awt.Desktop.getDesktop().browse( java.net.URI.create( url ) );
		}
		catch( Exception e )
		{
			log.warn( "Could not open {} in a browser", url, e );
		}
	}

	/**
	 * Gives every open window the wait cursor (until resetCursor).
	 */
	public static void setHourglassCursor()
	{
		if( GraphicsEnvironment.isHeadless() )
			return;
		SwingUtilities.invokeLater( () -> {
			for( Frame frame : Frame.getFrames() )
				frame.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		} );
	}

	public static void invokeLater( Runnable runnable )
	{
		SwingUtilities.invokeLater( runnable );
	}

	public static void invokeAndWaitIfNotInEDT( Runnable runnable )
	{
		onEventThread( runnable );
	}

	/**
	 * Reads the scale of the main screen (its default transform), for sizes given in unscaled
	 * pixels; 1 without a display.
	 */
	public static void updateCurrentDpiScale()
	{
		if( GraphicsEnvironment.isHeadless() )
		{
			currentDpiScale = 1.0;
			return;
		}
		currentDpiScale = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration()
				.getDefaultTransform().getScaleX();
	}

	public static double getCurrentDpiScale()
	{
		return currentDpiScale;
	}

	private static com.eviware.x.dialogs.XFileDialogs fileDialogs = new com.eviware.x.impl.swing.SwingFileDialogs();
	private static com.eviware.x.dialogs.XDialogs dialogs = new com.eviware.x.impl.swing.SwingDialogs();

	public static com.eviware.x.dialogs.XFileDialogs getFileDialogs()
	{
		return fileDialogs;
	}

	public static com.eviware.x.dialogs.XDialogs getDialogs()
	{
		return dialogs;
	}

	/**
	 * Asks the user for a value; null when cancelled or when there is no display to ask on.
	 */
	public static String prompt( String question, String title, String value )
	{
		if( GraphicsEnvironment.isHeadless() )
		{
			log.info( "{}: {} - no user to answer", title, question );
			return null;
		}
		java.util.concurrent.atomic.AtomicReference<String> answer = new java.util.concurrent.atomic.AtomicReference<>();
		onEventThread( () -> answer.set( ( String )JOptionPane.showInputDialog( mainFrame, question, title,
				JOptionPane.QUESTION_MESSAGE, null, null, value ) ) );
		return answer.get();
	}

	/**
	 * Asks the user to pick one of the values; null when cancelled or when there is no display to
	 * ask on.
	 */
	public static Object prompt( String question, String title, Object[] values )
	{
		if( GraphicsEnvironment.isHeadless() || values.length == 0 )
		{
			log.info( "{}: {} - no user or no choice", title, question );
			return null;
		}
		java.util.concurrent.atomic.AtomicReference<Object> answer = new java.util.concurrent.atomic.AtomicReference<>();
		onEventThread( () -> answer.set( JOptionPane.showInputDialog( mainFrame, question, title,
				JOptionPane.QUESTION_MESSAGE, null, values, values[0] ) ) );
		return answer.get();
	}

	public static com.eviware.soapui.support.components.JXToolBar createToolbar()
	{
		com.eviware.soapui.support.components.JXToolBar toolbar = new com.eviware.soapui.support.components.JXToolBar();
		toolbar.setBorder( javax.swing.BorderFactory.createEmptyBorder( 3, 0, 3, 1 ) );
		return toolbar;
	}

	/**
	 * A key stroke from its text, "menu" standing for the platform's shortcut key (Cmd on Mac,
	 * Ctrl elsewhere).
	 */
	public static javax.swing.KeyStroke getKeyStroke( String keyStroke )
	{
		return javax.swing.KeyStroke.getKeyStroke( keyStroke.replace( "menu", isMac() ? "meta" : "ctrl" ) );
	}

	/**
	 * True when child is the parent itself or lies inside it.
	 */
	public static boolean isComponentChild( java.awt.Component parent, java.awt.Component child )
	{
		for( java.awt.Component component = child; component != null; component = component.getParent() )
		{
			if( component == parent )
				return true;
		}
		return false;
	}

	public static javax.swing.JPanel createEmptyPanel( int top, int left, int bottom, int right )
	{
		javax.swing.JPanel panel = new javax.swing.JPanel( new java.awt.BorderLayout() );
		panel.setBorder( javax.swing.BorderFactory.createEmptyBorder( top, left, bottom, right ) );
		return panel;
	}

	/**
	 * Keeps the combo box's tooltip on the text of its selected item (the default tooltip when
	 * nothing is selected), so a value too long for the box can be read.
	 */
	public static void addTooltipListener( javax.swing.JComboBox<?> comboBox, String defaultTooltip )
	{
		java.awt.event.ItemListener listener = e -> {
			Object selected = comboBox.getSelectedItem();
			comboBox.setToolTipText( selected != null ? selected.toString() : defaultTooltip );
		};
		comboBox.addItemListener( listener );
		listener.itemStateChanged( null );
	}

	/**
	 * A small borderless button for the action, such as a help button beside a form field.
	 */
	public static javax.swing.JButton createFormButton( javax.swing.Action action )
	{
		javax.swing.JButton button = createToolbarButton( action );
		button.setBorderPainted( false );
		button.setContentAreaFilled( false );
		return button;
	}

	/**
	 * The keys of a dialog: Enter presses its default button, Escape closes it and F1 runs the help
	 * action (when there is one).
	 */
	public static void initDialogActions( javax.swing.JDialog dialog, javax.swing.Action helpAction, javax.swing.JButton defaultButton )
	{
		javax.swing.JRootPane rootPane = dialog.getRootPane();
		if( defaultButton != null )
			rootPane.setDefaultButton( defaultButton );
		rootPane.registerKeyboardAction( e -> dialog.setVisible( false ),
				javax.swing.KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_ESCAPE, 0 ), javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW );
		if( helpAction != null )
			rootPane.registerKeyboardAction( helpAction, javax.swing.KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_F1, 0 ),
					javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW );
	}
}

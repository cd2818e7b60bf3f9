/*
 * Shows JFileChooser dialogs for saving and opening files. Each public method builds a chooser
 * through createChooser, which picks the starting folder from the given file, then adds extension
 * filters and hands the chooser to show, which returns the approved file or null. saveAs also
 * appends the extension when the chosen name lacks it. openFile builds one filter for each map
 * entry instead of a single extension filter.
 */
package com.eviware.x.impl.swing;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.types.StringList;
import com.eviware.x.dialogs.XFileDialogs;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File choosers shown with JFileChooser, over the owner when it is a component (else the main
 * window). Without a display
 * nothing can be chosen, so every chooser returns null.
 */
public class SwingFileDialogs implements XFileDialogs
{
	private static final Logger log = LoggerFactory.getLogger( SwingFileDialogs.class );

	@Override
	public File saveAs( Object owner, String title )
	{
		return saveAs( owner, title, null, null, null );
	}

	@Override
	public File saveAs( Object owner, String title, String extension, String fileType, File defaultFile )
	{
		JFileChooser chooser = createChooser( title, defaultFile );
		if( defaultFile != null )
			chooser.setSelectedFile( defaultFile );
		addFilter( chooser, fileType, extension );
		File file = show( chooser, owner, true );
		// Example: with extension "xml" or ".xml", a chosen name "report" becomes "report.xml" in
		// the same folder, while "report.xml" is returned unchanged.
		if( file != null && extension != null && !extension.isEmpty() && !file.getName().endsWith( withDot( extension ) ) )
			file = new File( file.getParentFile(), file.getName() + withDot( extension ) );
		return file;
	}

	@Override
	public File open( Object owner, String title, String extension, String fileType, File current )
	{
		JFileChooser chooser = createChooser( title, current );
		addFilter( chooser, fileType, extension );
		return show( chooser, owner, false );
	}

	@Override
	public File openFile( Object owner, String title, Map<String, StringList> filters, String selectedFilter, String currentPath )
	{
		// A null or empty path passes null, so the chooser opens in its default directory.
		JFileChooser chooser = createChooser( title, currentPath == null || currentPath.isEmpty() ? null : new File( currentPath ) );
		if( filters != null )
		{
			for( Map.Entry<String, StringList> filter : filters.entrySet() )
			{
				// The map key is the description shown in the chooser; FileNameExtensionFilter
				// expects extensions without a leading dot, so ".wsdl" is passed as "wsdl".
				FileNameExtensionFilter fileFilter = new FileNameExtensionFilter( filter.getKey(),
						filter.getValue().stream().map( SwingFileDialogs::withoutDot ).toArray( String[]::new ) );
				chooser.addChoosableFileFilter( fileFilter );
				// Only the entry whose key equals selectedFilter becomes the active filter; with
				// no match the chooser keeps its default filter.
				if( filter.getKey().equals( selectedFilter ) )
					chooser.setFileFilter( fileFilter );
			}
		}
		return show( chooser, owner, false );
	}

	private static JFileChooser createChooser( String title, File current )
	{
		// A directory is used as the start folder as it is, a file starts the chooser in its
		// parent folder, and null gives the chooser's default directory.
		JFileChooser chooser = new JFileChooser( current != null && current.isDirectory() ? current
				: current != null ? current.getParentFile() : null );
		chooser.setDialogTitle( title );
		return chooser;
	}

	private static void addFilter( JFileChooser chooser, String fileType, String extension )
	{
		if( extension != null && !extension.isEmpty() )
		{
			// Without a fileType, the description falls back to the dotted extension, for example
			// ".xml".
			FileNameExtensionFilter filter = new FileNameExtensionFilter( fileType != null ? fileType : withDot( extension ),
					withoutDot( extension ) );
			chooser.addChoosableFileFilter( filter );
			chooser.setFileFilter( filter );
		}
	}

	private File show( JFileChooser chooser, Object owner, boolean save )
	{
		// Showing a dialog without a display would throw HeadlessException, so this case returns
		// null, the same result as a cancel.
		if( GraphicsEnvironment.isHeadless() )
		{
			log.warn( "No display to choose a file on: {}", chooser.getDialogTitle() );
			return null;
		}
		// An owner that is not an AWT component, null included, falls back to the main frame as
		// the parent.
		Component parent = owner instanceof Component ? ( Component )owner : UISupport.getMainFrame();
		int result = save ? chooser.showSaveDialog( parent ) : chooser.showOpenDialog( parent );
		// Cancel, closing the window and an error all give null.
		return result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	private static String withDot( String extension )
	{
		return extension.startsWith( "." ) ? extension : "." + extension;
	}

	private static String withoutDot( String extension )
	{
		return extension.startsWith( "." ) ? extension.substring( 1 ) : extension;
	}
}

/*
 * Form field pairing a path text field with a Browse button. A file chosen in the chooser goes
 * through setValue, which writes the text and notifies listeners when the path changed. Text typed
 * by hand is read by getValue but fires no listener.
 */
package com.eviware.x.impl.swing;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * A file path and a Browse button. The chooser starts at the folder of the path typed in, else at
 * the current directory set, and offers the filters added.
 */
public class FileFormField extends AbstractSwingXFormField<JPanel>
{
	private final JTextField textField = new JTextField( 30 );
	private final JButton browseButton = new JButton( "Browse..." );
	/**
	 * Filters accumulate over calls to addChoosableFileFilters, and all of them are offered on
	 * each browse.
	 */
	private final List<FileFilter> filters = new ArrayList<>();
	private FileFilter fileFilter;
	private String currentDirectory;

	public FileFormField( String tooltip )
	{
		super( new JPanel( new BorderLayout( 4, 0 ) ) );
		textField.setToolTipText( tooltip );
		browseButton.setToolTipText( tooltip );
		browseButton.addActionListener( e -> browse() );
		getComponent().add( textField, BorderLayout.CENTER );
		getComponent().add( browseButton, BorderLayout.EAST );
	}

	private void browse()
	{
		File current = new File( textField.getText() );
		// With "/data/api.json" typed and /data a folder, the chooser opens in /data. An empty or
		// bare name has no parent folder, so currentDirectory is used, and when that is null too,
		// JFileChooser falls back to the user's default directory.
		JFileChooser chooser = new JFileChooser( current.getParentFile() != null && current.getParentFile().isDirectory()
				? current.getParent() : currentDirectory );
		filters.forEach( chooser::addChoosableFileFilter );
		if( fileFilter != null )
			chooser.setFileFilter( fileFilter );
		if( chooser.showOpenDialog( getComponent() ) == JFileChooser.APPROVE_OPTION )
			setValue( chooser.getSelectedFile().getAbsolutePath() );
	}

	public void setCurrentDirectory( String currentDirectory )
	{
		this.currentDirectory = currentDirectory;
	}

	public void addChoosableFileFilters( List<FileFilter> filters )
	{
		this.filters.addAll( filters );
	}

	public void setFileFilter( FileFilter fileFilter )
	{
		this.fileFilter = fileFilter;
	}

	@Override
	public String getValue()
	{
		return textField.getText();
	}

	@Override
	public void setValue( String value )
	{
		String oldValue = getValue();
		textField.setText( value );
		fireValueChanged( value, oldValue );
	}

	@Override
	public void setEnabled( boolean enabled )
	{
		// In Swing, disabling the panel leaves its children enabled, so the text field and the
		// button are set too.
		super.setEnabled( enabled );
		textField.setEnabled( enabled );
		browseButton.setEnabled( enabled );
	}
}

package com.eviware.x.dialogs;

import com.eviware.soapui.support.types.StringList;

import java.io.File;
import java.util.Map;

/**
 * File choosers. Each returns the chosen file, or null when the user cancels or there is no
 * display to ask on. An extension may be given with or without its dot.
 */
public interface XFileDialogs
{
	File saveAs( Object owner, String title );

	/**
	 * A chosen name without the extension gets it appended.
	 */
	File saveAs( Object owner, String title, String extension, String fileType, File defaultFile );

	File open( Object owner, String title, String extension, String fileType, File current );

	/**
	 * @param filters file-type descriptions with their extensions (null: any file)
	 * @param selectedFilter the description of the filter selected at first
	 * @param currentPath the file or folder the chooser starts at (null or empty: the default)
	 */
	File openFile( Object owner, String title, Map<String, StringList> filters, String selectedFilter, String currentPath );
}

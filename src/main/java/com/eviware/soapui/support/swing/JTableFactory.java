package com.eviware.soapui.support.swing;

import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;

/**
 * Makes the tables of the program with their common look: the table fills the viewport and
 * sorts its rows by a header click.
 */
public class JTableFactory
{
	private static final JTableFactory instance = new JTableFactory();

	public static JTableFactory getInstance()
	{
		return instance;
	}

	public JXTable makeJXTable( TableModel model )
	{
		JXTable table = new JXTable( model );
		table.setFillsViewportHeight( true );
		table.setSortable( true );
		table.setColumnControlVisible( false );
		return table;
	}
}

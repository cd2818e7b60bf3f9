/*
 * Lists a model item's name and description in a two-column table with editing turned off, wrapped
 * in a scroll pane inside a titled panel. When the item holds test properties, each property's
 * name and value follows as a row.
 */
package com.eviware.soapui.support.components;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.testsuite.TestProperty;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Builds the overview panels that list an item's properties.
 */
public class JPropertiesTableFactory
{
	/**
	 * A titled, read-only table of the item's name and description, followed by its properties
	 * when it holds some.
	 */
	public static <T extends ModelItem> Component createDefaultJPropertiesTable( String title, T modelItem )
	{
		// Starts with zero rows and each addRow below appends one, so an item with two properties
		// gives four rows.
		DefaultTableModel model = new DefaultTableModel( new Object[] { "Property", "Value" }, 0 )
		{
			@Override
			public boolean isCellEditable( int row, int column )
			{
				return false;
			}
		};
		model.addRow( new Object[] { "Name", modelItem.getName() } );
		model.addRow( new Object[] { "Description", modelItem.getDescription() } );
		if( modelItem instanceof TestPropertyHolder )
		{
			for( TestProperty property : ( ( TestPropertyHolder )modelItem ).getPropertyList() )
				model.addRow( new Object[] { property.getName(), property.getValue() } );
		}
		JPanel panel = new JPanel( new BorderLayout() );
		panel.setBorder( BorderFactory.createTitledBorder( title ) );
		// Inside the scroll pane the table also shows its column header.
		panel.add( new JScrollPane( new JTable( model ) ), BorderLayout.CENTER );
		return panel;
	}
}

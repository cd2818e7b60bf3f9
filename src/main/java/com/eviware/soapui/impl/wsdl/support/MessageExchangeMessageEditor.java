/*
 * Builds a read-only Swing view of one side of a message exchange. The constructor puts a body
 * text area and a header table into two tabs, asks buildInspector to wrap the tabs, asks
 * buildContentPanel to wrap the inspector, and places the result in the center. Both builders can
 * be overridden and run inside the constructor, so an override sees this class's fields but not
 * yet its own subclass fields.
 */
package com.eviware.soapui.impl.wsdl.support;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.support.components.ExpandablePanelInspector;
import com.eviware.soapui.support.components.JComponentInspector;
import com.eviware.soapui.support.types.StringToStringsMap;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

/**
 * Read-only editor of one side of a message exchange: its body and its headers in tabs, shown in
 * an inspector under the side's name. Subclasses may lay out the inspector and the content
 * differently; both are built when the editor is made, the tabs first.
 */
public abstract class MessageExchangeMessageEditor extends JPanel
{
	private final MessageExchangeModelItem modelItem;
	private final String side;
	private final JTabbedPane inputTabs = new JTabbedPane();
	private final ExpandablePanelInspector inspectorPanel;

	protected MessageExchangeMessageEditor( MessageExchange messageExchange, String side, StringToStringsMap headers, String content )
	{
		super( new BorderLayout() );
		this.modelItem = new MessageExchangeModelItem( messageExchange );
		this.side = side;
		// A null content shows as an empty body.
		JTextArea body = new JTextArea( content == null ? "" : content );
		body.setEditable( false );
		inputTabs.addTab( "Body", new JScrollPane( body ) );
		DefaultTableModel headerRows = new DefaultTableModel( new Object[] { "Header", "Value" }, 0 );
		if( headers != null )
		{
			for( Map.Entry<String, List<String>> header : headers.entrySet() )
			{
				// A header with several values gets one row per value, each repeating the name;
				// Accept with two values gives two rows.
				for( String value : header.getValue() )
					headerRows.addRow( new Object[] { header.getKey(), value } );
			}
		}
		JTable headerTable = new JTable( headerRows );
		// DefaultTableModel reports Object for every column, so removing the Object editor leaves
		// no cell editable.
		headerTable.setDefaultEditor( Object.class, null );
		inputTabs.addTab( "Headers", new JScrollPane( headerTable ) );
		// This must come after the tabs are built, since buildInspector wraps them, and before
		// buildContentPanel, which reads inspectorPanel.
		inspectorPanel = buildInspector();
		add( buildContentPanel(), BorderLayout.CENTER );
	}

	public ModelItem getModelItem()
	{
		return modelItem;
	}

	public JTabbedPane getInputTabs()
	{
		return inputTabs;
	}

	public ExpandablePanelInspector getInspectorPanel()
	{
		return inspectorPanel;
	}

	protected ExpandablePanelInspector buildInspector()
	{
		ExpandablePanelInspector inspector = new ExpandablePanelInspector();
		inspector.addInspector( new JComponentInspector<>( inputTabs, side, side + " Message", true ) );
		return inspector;
	}

	protected JScrollPane buildContentPanel()
	{
		return new JScrollPane( inspectorPanel.getComponent() );
	}
}

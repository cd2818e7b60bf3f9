/*
 * A scrollable Swing list of text lines that any thread may append to, each line becoming the new
 * last entry of the list model.
 */
package com.eviware.soapui.support.log;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A titled list of log lines; lines may be added from any thread.
 */
public class JLogList extends JPanel
{
	private final DefaultListModel<String> lines = new DefaultListModel<>();

	public JLogList( String title )
	{
		super( new BorderLayout() );
		JList<String> list = new JList<>( lines );
		list.setName( title );
		add( new JScrollPane( list ), BorderLayout.CENTER );
	}

	public void addLine( String line )
	{
		// Swing models must be changed on the event dispatch thread, so calls from other threads
		// are queued there.
		if( SwingUtilities.isEventDispatchThread() )
			lines.addElement( line );
		else
			SwingUtilities.invokeLater( () -> lines.addElement( line ) );
	}
}

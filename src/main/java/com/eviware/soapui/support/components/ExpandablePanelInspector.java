/*
 * Stacks inspectors in one full-width column, each in its own section with a left-aligned toggle
 * header above the inspector's component. The toggle starts selected when the inspector reports
 * its content visible, and the content's visibility follows it from then on. Sections are kept per
 * inspector in the order added, and removal and title lookup both work on that map.
 */
package com.eviware.soapui.support.components;

import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Inspectors stacked one above another, each under a header button that expands or collapses its
 * content; an inspector whose content may show starts expanded.
 */
public class ExpandablePanelInspector
{
	private final JPanel panel = new JPanel( new MigLayout( "wrap, ins 0, fill", "[grow,fill]", "" ) );
	/**
	 * Insertion order matches the order on screen, so a title lookup finds the earliest added
	 * match.
	 */
	private final Map<JComponentInspector<?>, JPanel> sections = new LinkedHashMap<>();

	public void addInspector( JComponentInspector<?> inspector )
	{
		JComponent content = inspector.getComponent();
		JToggleButton header = new JToggleButton( inspector.getTitle(), inspector.isContentVisible() );
		header.setToolTipText( inspector.getDescription() );
		header.setHorizontalAlignment( SwingConstants.LEFT );
		// Match the content to the header's starting state before the section is laid out.
		content.setVisible( header.isSelected() );
		// Revalidate and repaint so the column resizes around content just shown or hidden.
		header.addActionListener( e -> {
			content.setVisible( header.isSelected() );
			panel.revalidate();
			panel.repaint();
		} );
		JPanel section = new JPanel( new BorderLayout() );
		section.add( header, BorderLayout.NORTH );
		section.add( content, BorderLayout.CENTER );
		sections.put( inspector, section );
		panel.add( section, "grow" );
		panel.revalidate();
	}

	public void removeInspector( JComponentInspector<?> inspector )
	{
		// An inspector that was never added, or was already removed, leaves the panel unchanged.
		JPanel section = sections.remove( inspector );
		if( section != null )
		{
			panel.remove( section );
			panel.revalidate();
			panel.repaint();
		}
	}

	/**
	 * The first inspector with this title, or null.
	 */
	public JComponentInspector<?> getInspector( String title )
	{
		for( JComponentInspector<?> inspector : sections.keySet() )
		{
			if( inspector.getTitle().equals( title ) )
				return inspector;
		}
		return null;
	}

	public JComponent getComponent()
	{
		return panel;
	}
}

/*
 * Puts a content component in the top of a vertical split. Below it sits a bar of toggle buttons
 * over an area that shows at most one inspector's component. addInspector appends an inspector and
 * its button at the same index, and activate relies on that pairing to select the open inspector's
 * button and clear the rest. currentInspector records which inspector is open, and the first
 * inspector added with visible content opens at once.
 */
package com.eviware.soapui.support.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * A content component above a bar of inspector buttons; one inspector is open at a time, under the
 * content, and a second click on its button closes it.
 */
public class JInspectorPanel
{
	private final JPanel panel = new JPanel( new BorderLayout() );
	private final JSplitPane splitPane = new JSplitPane( JSplitPane.VERTICAL_SPLIT );
	private final JToolBar inspectorBar = new JToolBar();
	private final JPanel inspectorContent = new JPanel( new BorderLayout() );
	private final List<JComponentInspector<?>> inspectors = new ArrayList<>();
	private JComponentInspector<?> currentInspector;

	public JInspectorPanel( JComponent content )
	{
		inspectorBar.setFloatable( false );
		JPanel bottom = new JPanel( new BorderLayout() );
		bottom.add( inspectorBar, BorderLayout.NORTH );
		bottom.add( inspectorContent, BorderLayout.CENTER );
		splitPane.setTopComponent( content );
		splitPane.setBottomComponent( bottom );
		// The top content takes 70% of any extra height when the split is resized.
		splitPane.setResizeWeight( 0.7 );
		panel.add( splitPane, BorderLayout.CENTER );
	}

	public void addInspector( JComponentInspector<?> inspector )
	{
		inspectors.add( inspector );
		JToggleButton button = new JToggleButton( inspector.getTitle() );
		button.setToolTipText( inspector.getDescription() );
		// A click that selects the button opens its inspector. A click on the button that is
		// already selected deselects it, so null is passed and the area empties.
		button.addActionListener( e -> activate( button.isSelected() ? inspector : null ) );
		inspectorBar.add( button );
		if( inspector.shouldShowInspectorCallOut() )
			inspector.showInspectorCallOut( button );
		// The first inspector whose content may show opens at once.
		if( currentInspector == null && inspector.isContentVisible() )
			activate( inspector );
	}

	/**
	 * Opens the inspector (null closes the open one).
	 */
	public void activate( JComponentInspector<?> inspector )
	{
		currentInspector = inspector;
		inspectorContent.removeAll();
		// Button i belongs to inspector i because addInspector appends both together. Because the
		// comparison is by reference, a null inspector deselects every button.
		for( int i = 0; i < inspectors.size(); i++ )
		{
			Component button = inspectorBar.getComponent( i );
			( ( JToggleButton )button ).setSelected( inspectors.get( i ) == inspector );
		}
		if( inspector != null )
			inspectorContent.add( inspector.getComponent(), BorderLayout.CENTER );
		inspectorContent.revalidate();
		inspectorContent.repaint();
	}

	public JComponent getComponent()
	{
		return panel;
	}

	public void release()
	{
		inspectors.clear();
		currentInspector = null;
		inspectorContent.removeAll();
	}
}

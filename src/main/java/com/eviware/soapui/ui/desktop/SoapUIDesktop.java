package com.eviware.soapui.ui.desktop;

import com.eviware.soapui.impl.EmptyPanelBuilder;
import com.eviware.soapui.model.ModelItem;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The desktop where model items are opened: one tab per open panel, each built by the panel
 * builder registered for the item's class (the nearest registered superclass or interface).
 */
public class SoapUIDesktop
{
	private final Map<Class<?>, EmptyPanelBuilder<?>> panelBuilders = new LinkedHashMap<>();
	private final List<DesktopPanel> panels = new ArrayList<>();
	private final JTabbedPane tabs = new JTabbedPane();
	private final JPanel component = new JPanel( new BorderLayout() );

	public SoapUIDesktop()
	{
		component.add( tabs, BorderLayout.CENTER );
	}

	public <T extends ModelItem> void registerPanelBuilder( Class<T> modelItemClass, EmptyPanelBuilder<? super T> builder )
	{
		panelBuilders.put( modelItemClass, builder );
	}

	@SuppressWarnings( "unchecked" )
	public EmptyPanelBuilder<ModelItem> getPanelBuilder( ModelItem modelItem )
	{
		for( Class<?> type = modelItem.getClass(); type != null; type = type.getSuperclass() )
		{
			if( panelBuilders.containsKey( type ) )
				return ( EmptyPanelBuilder<ModelItem> )panelBuilders.get( type );
		}
		for( Map.Entry<Class<?>, EmptyPanelBuilder<?>> entry : panelBuilders.entrySet() )
		{
			if( entry.getKey().isInstance( modelItem ) )
				return ( EmptyPanelBuilder<ModelItem> )entry.getValue();
		}
		return null;
	}

	/**
	 * Shows the panel of the item, building it on first open; null when no builder has a desktop
	 * panel for it or the builder refused (for example a missing licence).
	 */
	public DesktopPanel showDesktopPanel( ModelItem modelItem )
	{
		for( DesktopPanel panel : panels )
		{
			if( panel.getModelItem() == modelItem )
			{
				tabs.setSelectedComponent( panel.getComponent() );
				return panel;
			}
		}
		EmptyPanelBuilder<ModelItem> builder = getPanelBuilder( modelItem );
		if( builder == null || !builder.hasDesktopPanel() )
			return null;
		DesktopPanel panel = builder.buildDesktopPanel( modelItem );
		if( panel != null )
		{
			panels.add( panel );
			tabs.addTab( panel.getTitle(), panel.getComponent() );
			tabs.setSelectedComponent( panel.getComponent() );
		}
		return panel;
	}

	public boolean closeDesktopPanel( DesktopPanel panel )
	{
		if( !panels.contains( panel ) || !panel.onClose( true ) )
			return false;
		panels.remove( panel );
		tabs.remove( panel.getComponent() );
		return true;
	}

	public boolean isVisible( DesktopPanel panel )
	{
		return tabs.getSelectedComponent() == panel.getComponent() && component.isShowing();
	}

	public JPanel getComponent()
	{
		return component;
	}
}

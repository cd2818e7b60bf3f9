/*
 * Default ModuleGui that builds its component and menus lazily and keeps an active flag that
 * activate and deactivate set. Subclasses override buildUI, initializeUi and buildMenus, while
 * values given to the constructor are used as they are, without building. By default it displays
 * nothing, reports no named components and returns an empty toolbar group id.
 */
package com.welvitro.ready.core.module.support;

import com.welvitro.ready.core.module.ModuleGui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;

public class SimpleModuleGui implements ModuleGui
{
	private JComponent component;
	private List<JMenu> menus;
	private final ImageIcon imageIcon;
	private final String shortDescription;
	private boolean active;

	public SimpleModuleGui( JComponent component, List<JMenu> menus, ImageIcon imageIcon, String shortDescription )
	{
		this.component = component;
		this.menus = menus;
		this.imageIcon = imageIcon;
		this.shortDescription = shortDescription;
	}

	public SimpleModuleGui( String shortDescription )
	{
		this( null, null, null, shortDescription );
	}

	public JComponent getComponent()
	{
		// The component is built on the first request only. initializeUi runs once, right after
		// buildUI, and never for a component passed to the constructor. Unlike getMenus, this
		// method is not synchronized.
		if( component == null )
		{
			component = buildUI();
			this.initializeUi( component );
		}
		
		return component;
	}

	protected void initializeUi( JComponent component )
	{
	}

	protected JComponent buildUI()
	{
		return new JPanel();
	}

	public ImageIcon getImageIcon()
	{
		return imageIcon;
	}

	@Override
	public synchronized List<JMenu> getMenus() {
		// A non-null list from the constructor is kept; otherwise buildMenus runs once under the
		// lock and its result is cached for later calls.
		if(menus == null)
			menus = buildMenus();
		
		return menus;
	}

	@Override
	public String getModuleToolbarComponentGroupId() {
		return "";
	}

	@Override
	public boolean hasComponent(String componentName) {
		return false;
	}

	@Override
	public boolean isComponentVisible(String componentName) {
		return false;
	}

	protected List<JMenu> buildMenus()
	{
		return new ArrayList<JMenu>();
	}

	public String getShortDescription()
	{
		return shortDescription;
	}

	public void activate()
	{
		active = true;
	}
	
	public void deactivate()
	{
		active = false;
	}
	
	public boolean isActive()
	{
		return active;
	}
	
	@Override
	public boolean canDisplay( Object item )
	{
		return false;
	}

	@Override
	public Object display( Object model )
	{
		return null;
	}

}

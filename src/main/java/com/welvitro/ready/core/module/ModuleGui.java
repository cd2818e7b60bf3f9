/*
 * Contract for a module's Swing front end: it supplies a component, menus, icon and description,
 * and is switched on and off through activate and deactivate. The dispatcher asks canDisplay
 * before it calls display.
 */
package com.welvitro.ready.core.module;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;

public interface ModuleGui
{
	public JComponent getComponent();

	public String getShortDescription();

	public boolean canDisplay( Object item );
	
	public void activate();
	
	public void deactivate();

	public Object display( Object model );

	public List<JMenu> getMenus();

	public ImageIcon getImageIcon();
	
	public String getModuleToolbarComponentGroupId();

	public boolean hasComponent( String componentName );

	public boolean isComponentVisible( String componentName );
}

package com.eviware.soapui.support.components;

import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A collapsible part of a panel: a header (title, icon, description, help link) over its
 * component. Changes of the header's values are reported as property changes.
 */
public interface Inspector
{
	String TITLE_PROPERTY = Inspector.class.getName() + "@title";
	String ICON_PROPERTY = Inspector.class.getName() + "@icon";
	String DESCRIPTION_PROPERTY = Inspector.class.getName() + "@description";
	String ENABLED_PROPERTY = Inspector.class.getName() + "@enabled";

	JComponent getComponent();

	String getTitle();

	String getDescription();

	Icon getIcon();

	String getInspectorId();

	/**
	 * Path of the online help page, or null when there is none.
	 */
	String getHelpLink();

	void activate();

	void deactivate();

	void addPropertyChangeListener( PropertyChangeListener listener );

	void removePropertyChangeListener( PropertyChangeListener listener );

	void release();
}

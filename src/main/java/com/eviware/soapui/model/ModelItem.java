package com.eviware.soapui.model;

import com.eviware.soapui.model.settings.Settings;

import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Icon;

/**
 * An item of the project model: it has a name, an id, a place in the tree of items and settings,
 * and it tells listeners when its properties change.
 */
public interface ModelItem {
	String NAME_PROPERTY = "name";

	String getName();

	String getId();

	Icon getIcon();

	String getDescription();

	Settings getSettings();

	List<? extends ModelItem> getChildren();

	ModelItem getParent();

	void addPropertyChangeListener( String propertyName, PropertyChangeListener listener );

	void addPropertyChangeListener( PropertyChangeListener listener );

	void removePropertyChangeListener( PropertyChangeListener listener );

	void removePropertyChangeListener( String propertyName, PropertyChangeListener listener );
}

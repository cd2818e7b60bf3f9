/*
 * Base for project model items: each wraps a generated XML config and gives it an id and a
 * settings element when they are missing. It builds its settings object with the parent's settings
 * passed along. The name and description setters write to the config and then fire events through
 * the shared PropertyChangeSupport. getProject climbs parent links to the owning project, and
 * release drops every registered listener.
 */
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.config.SettingsConfig;
import com.eviware.soapui.impl.settings.XmlBeansSettingsImpl;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.settings.Settings;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.swing.ImageIcon;

/**
 * Base of the project's model items: each one wraps its XML config element, knows its parent,
 * keeps its settings in the config and notifies listeners of property changes.
 */
public abstract class AbstractWsdlModelItem<T extends ModelItemConfig> implements ModelItem {
	public static final String NAME_PROPERTY = "name";
	public static final String DESCRIPTION_PROPERTY = "description";

	private T config;
	private final ModelItem parent;
	private final String iconPath;
	private ImageIcon icon;
	private XmlBeansSettingsImpl settings;
	protected final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	protected AbstractWsdlModelItem(T config, ModelItem parent, String iconPath) {
		this.config = config;
		this.parent = parent;
		this.iconPath = iconPath;
		// With a null config the id and settings set-up is skipped, so settings stays null and
		// getSettings returns null.
		if (config != null) {
			// An item loaded without an id gets a random UUID, written into the config so that it
			// is saved with the project.
			if (!config.isSetId()) {
				config.setId(UUID.randomUUID().toString());
			}
			if (!config.isSetSettings()) {
				config.addNewSettings();
			}
			// A top-level item with no parent gets no parent settings.
			Settings parentSettings = parent == null ? null : parent.getSettings();
			settings = new XmlBeansSettingsImpl(this, parentSettings, config.getSettings());
		}
	}

	public T getConfig() {
		return config;
	}

	/**
	 * The existing settings object is pointed at the new config's settings element, which is
	 * created if absent, rather than rebuilt. When settings is null, only the field changes.
	 */
	public void setConfig(T config) {
		this.config = config;
		if (settings != null && config != null) {
			if (!config.isSetSettings()) {
				config.addNewSettings();
			}
			settings.setConfig(config.getSettings());
		}
	}

	public String getName() {
		return config.getName();
	}

	public void setName(String name) {
		// The old value is read before the write so the event carries both values;
		// PropertyChangeSupport fires nothing when they are equal and non-null.
		String old = getName();
		config.setName(name);
		notifyPropertyChanged(NAME_PROPERTY, old, name);
	}

	public String getId() {
		return config.getId();
	}

	public String getDescription() {
		return config.getDescription();
	}

	public void setDescription(String description) {
		String old = getDescription();
		config.setDescription(description);
		notifyPropertyChanged(DESCRIPTION_PROPERTY, old, description);
	}

	public ImageIcon getIcon() {
		// Loaded on the first call and cached. A path that is not on the classpath leaves icon
		// null, so every later call retries the lookup.
		if (icon == null && iconPath != null) {
			URL url = AbstractWsdlModelItem.class.getResource(iconPath);
			if (url != null) {
				icon = new ImageIcon(url);
			}
		}
		return icon;
	}

	public String getIconPath() {
		return iconPath;
	}

	public XmlBeansSettingsImpl getSettings() {
		return settings;
	}

	public XmlBeansSettingsImpl getXmlBeansSettings() {
		return settings;
	}

	public ModelItem getParent() {
		return parent;
	}

	public List<? extends ModelItem> getChildren() {
		return Collections.emptyList();
	}

	/**
	 * The project this item belongs to, found by walking up the parents.
	 */
	public WsdlProject getProject() {
		ModelItem item = this;
		// Stops at the first WsdlProject; a parent that is not an AbstractWsdlModelItem ends the
		// climb with null. For example, operation to interface to project returns the project.
		while (item != null && !(item instanceof WsdlProject)) {
			item = item instanceof AbstractWsdlModelItem ? ((AbstractWsdlModelItem<?>) item).getParent() : null;
		}
		return (WsdlProject) item;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	public void notifyPropertyChanged(String name, Object oldValue, Object newValue) {
		propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
	}

	public void notifyPropertyChanged(String name, boolean oldValue, boolean newValue) {
		propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
	}

	public void notifyPropertyChanged(String name, int oldValue, int newValue) {
		propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
	}

	/**
	 * Called before the project is written, so items can move state kept outside the config into
	 * it.
	 */
	public void beforeSave() {
	}

	public void release() {
		// getPropertyChangeListeners also returns listeners registered by property name, wrapped
		// as proxies, and removePropertyChangeListener unwraps them, so named listeners are
		// dropped too.
		for (PropertyChangeListener listener : propertyChangeSupport.getPropertyChangeListeners()) {
			propertyChangeSupport.removePropertyChangeListener(listener);
		}
	}

	protected SettingsConfig getSettingsConfig() {
		return config.getSettings();
	}
}

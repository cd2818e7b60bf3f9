/*
 * Caches a SettingsConfig's id/value pairs in a map and mirrors each setString and clearSetting
 * into the config's setting elements. Reads for ids not held locally fall back to an optional
 * parent. Booleans and longs go through the string methods, and listeners hear only of local
 * changes that differ from the old value.
 */
package com.eviware.soapui.impl.settings;

import com.eviware.soapui.config.SettingConfig;
import com.eviware.soapui.config.SettingsConfig;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.settings.SettingsListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Settings of one model item, kept as id/value pairs in the item's settings config element.
 * Values are read from the config once and written back on every change.
 */
public class XmlBeansSettingsImpl implements Settings {
	private final List<SettingsListener> listeners = new CopyOnWriteArrayList<>();
	private final ModelItem modelItem;
	/**
	 * May be null. Only getString consults it, so isSet reports local ids only.
	 */
	private final Settings parent;
	private SettingsConfig config;
	private final Map<String, String> values = new LinkedHashMap<>();

	public XmlBeansSettingsImpl(ModelItem modelItem, Settings parent, SettingsConfig config) {
		this.modelItem = modelItem;
		this.parent = parent;
		setConfig(config);
	}

	/**
	 * Rebuilds the cache from the new config without telling listeners of any values that change.
	 * A null config fails here.
	 */
	public void setConfig(SettingsConfig config) {
		this.config = config;
		values.clear();
		for (SettingConfig setting : config.getSettingList()) {
			values.put(setting.getId(), setting.getStringValue());
		}
	}

	public ModelItem getModelItem() {
		return modelItem;
	}

	public boolean isSet(String id) {
		return values.containsKey(id);
	}

	public String getString(String id, String defaultValue) {
		// containsKey decides, so an id held here with a null value returns null rather than
		// falling back.
		if (values.containsKey(id)) {
			return values.get(id);
		}
		// Example: with no local "timeout" and a parent holding "30", getString("timeout", "5")
		// gives "30"; with no parent it gives "5".
		return parent == null ? defaultValue : parent.getString(id, defaultValue);
	}

	public void setString(String id, String value) {
		if (value == null) {
			clearSetting(id);
			return;
		}
		// put returns the previous local value, null for a new id, and that is what listeners
		// receive as the old value.
		String old = values.put(id, value);
		fireSettingChanged(id, value, old);
		// The first element with the id is updated; only when none has it is a new element
		// appended.
		for (SettingConfig setting : config.getSettingList()) {
			if (id.equals(setting.getId())) {
				setting.setStringValue(value);
				return;
			}
		}
		SettingConfig setting = config.addNewSetting();
		setting.setId(id);
		setting.setStringValue(value);
	}

	public void clearSetting(String id) {
		fireSettingChanged(id, null, values.remove(id));
		// The loop runs by index because removeSetting takes a position; only the first matching
		// element is removed.
		for (int i = 0; i < config.sizeOfSettingArray(); i++) {
			if (id.equals(config.getSettingArray(i).getId())) {
				config.removeSetting(i);
				return;
			}
		}
	}

	public boolean getBoolean(String id) {
		return getBoolean(id, false);
	}

	public boolean getBoolean(String id, boolean defaultValue) {
		String value = getString(id, null);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	public void setBoolean(String id, boolean value) {
		setString(id, Boolean.toString(value));
	}

	public long getLong(String id, long defaultValue) {
		String value = getString(id, null);
		if (value == null) {
			return defaultValue;
		}
		try {
			// Example: " 42 " reads as 42, while an unparsable value yields the default.
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public void setLong(String id, long value) {
		setString(id, Long.toString(value));
	}

	public void addSettingsListener(SettingsListener listener) {
		listeners.add(listener);
	}

	public void removeSettingsListener(SettingsListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells the listeners of a changed value; nothing is told when the value stays the same.
	 */
	protected void fireSettingChanged(String id, String newValue, String oldValue) {
		if (!Objects.equals(newValue, oldValue)) {
			for (SettingsListener listener : listeners) {
				listener.settingChanged(id, newValue, oldValue);
			}
		}
	}
}

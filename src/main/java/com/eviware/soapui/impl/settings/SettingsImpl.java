/*
 * Keeps string settings in a concurrent in-memory map. Booleans and longs are stored as their
 * string forms and parsed back when read. setString and clearSetting hand the new and previous
 * values to fireSettingChanged, which calls the listeners only when the two differ.
 */
package com.eviware.soapui.impl.settings;

import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.settings.SettingsListener;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings kept in memory only (no settings file behind them).
 */
public class SettingsImpl implements Settings {
	private final List<SettingsListener> listeners = new CopyOnWriteArrayList<>();
	private final Map<String, String> values = new ConcurrentHashMap<>();

	public boolean isSet(String id) {
		return values.containsKey(id);
	}

	public String getString(String id, String defaultValue) {
		String value = values.get(id);
		return value == null ? defaultValue : value;
	}

	public void setString(String id, String value) {
		// The old value is read before the write so that listeners can be given it.
		String old = values.get(id);
		if (value == null) {
			values.remove(id);
		} else {
			values.put(id, value);
		}
		fireSettingChanged(id, value, old);
	}

	public boolean getBoolean(String id) {
		return getBoolean(id, false);
	}

	public boolean getBoolean(String id, boolean defaultValue) {
		String value = getString(id, null);
		// Boolean.parseBoolean gives true only for "true" in any letter case, so a stored "yes" or
		// "1" reads as false rather than as the default.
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
			// Surrounding spaces are trimmed; an unparsable value such as "12a", or one outside
			// the long range, yields the default.
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public void setLong(String id, long value) {
		setString(id, Long.toString(value));
	}

	public void clearSetting(String id) {
		// remove returns the previous value, or null when the id was unset, and in that case no
		// listener is told.
		fireSettingChanged(id, null, values.remove(id));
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

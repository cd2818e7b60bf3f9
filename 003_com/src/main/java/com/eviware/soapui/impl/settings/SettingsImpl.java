package com.eviware.soapui.impl.settings;

import com.eviware.soapui.model.settings.Settings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings kept in memory only (no settings file behind them).
 */
public class SettingsImpl implements Settings {
	private final Map<String, String> values = new ConcurrentHashMap<>();

	public boolean isSet(String id) {
		return values.containsKey(id);
	}

	public String getString(String id, String defaultValue) {
		String value = values.get(id);
		return value == null ? defaultValue : value;
	}

	public void setString(String id, String value) {
		if (value == null) {
			values.remove(id);
		} else {
			values.put(id, value);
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
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public void setLong(String id, long value) {
		setString(id, Long.toString(value));
	}

	public void clearSetting(String id) {
		values.remove(id);
	}
}

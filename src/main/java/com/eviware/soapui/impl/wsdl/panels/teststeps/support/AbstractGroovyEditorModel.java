package com.eviware.soapui.impl.wsdl.panels.teststeps.support;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.settings.Settings;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the editor models of one script of a model item: keeps the item, the script's name and
 * the declared variable types.
 */
public abstract class AbstractGroovyEditorModel<T extends ModelItem> implements GroovyEditorModel {
	private final T modelItem;
	private final String scriptName;
	private final Map<String, String> keywordTypes = new LinkedHashMap<>();

	protected AbstractGroovyEditorModel(T modelItem, String scriptName) {
		this.modelItem = modelItem;
		this.scriptName = scriptName;
	}

	public T getModelItem() {
		return modelItem;
	}

	public String getScriptName() {
		return scriptName;
	}

	/**
	 * Declares the type of a variable the script sees, e.g. "log" as a logger class name.
	 */
	public void setKeywordType(String keyword, String typeName) {
		keywordTypes.put(keyword, typeName);
	}

	public Map<String, String> getKeywordTypes() {
		return keywordTypes;
	}

	public Settings getSettings() {
		return modelItem == null ? null : modelItem.getSettings();
	}
}

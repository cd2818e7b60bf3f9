package com.eviware.soapui.impl.wsdl.panels.teststeps.support;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.settings.Settings;

import java.util.Map;

import javax.swing.Action;

/**
 * What a Groovy script editor edits: the script of a model item, how to run it, and the types of
 * the variables the script sees (for completion).
 */
public interface GroovyEditorModel {
	String getScript();

	void setScript(String script);

	Action createRunAction();

	ModelItem getModelItem();

	String getScriptName();

	Map<String, String> getKeywordTypes();

	Settings getSettings();
}

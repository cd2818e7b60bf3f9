/*
 * Groovy script editor whose constructor forwards the model, help URL and default script, and sets
 * both boolean options of the base constructor to true.
 */
package com.welvitro.servicev.core.ui.editors;

import com.eviware.soapui.impl.wsdl.panels.teststeps.support.GroovyEditorModel;
import com.eviware.soapui.support.components.GroovyEditorComponent;

public class GroovyRoutingScriptEditorComponent extends GroovyEditorComponent {

	public GroovyRoutingScriptEditorComponent(GroovyEditorModel editorModel, String helpUrl, String defaultScript) {
		super(editorModel, helpUrl, true, defaultScript, true);
	}
}

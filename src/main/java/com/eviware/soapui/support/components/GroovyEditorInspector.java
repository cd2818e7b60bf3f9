package com.eviware.soapui.support.components;

import com.welvitro.ready.util.ui.LazyInitialization;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * An inspector holding a Groovy script editor. The editor is built the first time the inspector's
 * content is shown, so closed inspectors cost nothing.
 */
public class GroovyEditorInspector {

    private final LazyInitialization<GroovyEditorComponent> editor;
    private final String title;
    private final String description;
    private final JPanel component = new JPanel(new BorderLayout());

    public GroovyEditorInspector(LazyInitialization<GroovyEditorComponent> editor, String title, String description) {
        this.editor = editor;
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Shows the editor, building it on the first call.
     */
    public JPanel getComponent() {
        if (component.getComponentCount() == 0) {
            component.add(editor.get(), BorderLayout.CENTER);
        }
        return component;
    }
}

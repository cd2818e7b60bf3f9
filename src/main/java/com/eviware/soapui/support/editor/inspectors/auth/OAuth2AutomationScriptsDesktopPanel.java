/*
 * Lays out a titled and described panel around the scripts editor that the subclass builds for the
 * profile; the editor is made once, in the constructor, and getEditor returns that instance.
 */
package com.eviware.soapui.support.editor.inspectors.auth;

import com.eviware.soapui.impl.AuthRepository.AuthEntries;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The panel of a profile's automation scripts: its title and description over the profile kind's
 * scripts editor.
 */
public abstract class OAuth2AutomationScriptsDesktopPanel<T extends AuthEntries.OAuth20AuthEntry> extends JPanel {
    private final String title;
    private final String description;
    private final OAuth2ScriptsEditor scriptsEditor;

    protected OAuth2AutomationScriptsDesktopPanel(String title, String description, T profile) {
        super(new BorderLayout(0, 8));
        this.title = title;
        this.description = description;
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JLabel header = new JLabel("<html><b>" + title + "</b><br>" + description + "</html>");
        add(header, BorderLayout.NORTH);
        // Called from the superclass constructor, so a subclass override runs before the
        // subclass's own fields are set and should use only the profile passed in.
        scriptsEditor = getScriptsEditor(profile);
        add(scriptsEditor, BorderLayout.CENTER);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public OAuth2ScriptsEditor getEditor() {
        return scriptsEditor;
    }

    protected abstract OAuth2ScriptsEditor getScriptsEditor(T profile);
}

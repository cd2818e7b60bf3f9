/*
 * Edits the profile's automation scripts in place: each editor's changes are written to the list
 * slot whose index it was built with. An empty list gets one blank script first, so at least one
 * page editor shows. Add Page appends a blank script and then an editor for that new last index.
 */
package com.eviware.soapui.support.editor.inspectors.auth;

import com.eviware.soapui.impl.AuthRepository.AuthEntries;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Edits a profile's automation scripts: one JavaScript editor per login page, in order, and a
 * button that adds a page. Every edit is written to the profile's script list.
 */
public class OAuth2ScriptsEditor extends JPanel {
    private final List<String> scripts;
    private final JPanel pages = new JPanel(new MigLayout("wrap 1, insets 0", "[grow,fill]", ""));

    public OAuth2ScriptsEditor(AuthEntries.OAuth20AuthEntry profile) {
        super(new BorderLayout());
        this.scripts = profile.getAutomationScripts();
        if (scripts.isEmpty()) {
            scripts.add("");
        }
        for (int i = 0; i < scripts.size(); i++) {
            addPageEditor(i);
        }
        JButton addPage = new JButton("Add Page");
        addPage.addActionListener(e -> {
            scripts.add("");
            // The new script is the last element, so its index is size minus one, for example 2
            // after a third page is added.
            addPageEditor(scripts.size() - 1);
            // Revalidate so the layout gives room to the editor added after the panel was shown.
            pages.revalidate();
        });
        add(new JScrollPane(pages), BorderLayout.CENTER);
        add(addPage, BorderLayout.SOUTH);
    }

    private void addPageEditor(int index) {
        RSyntaxTextArea editor = new RSyntaxTextArea(scripts.get(index), 6, 60);
        editor.setName("page" + (index + 1));
        editor.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JAVASCRIPT);
        editor.setBorder(BorderFactory.createTitledBorder("Page " + (index + 1)));
        // Every insert, removal or attribute change copies the editor's whole text into its slot.
        editor.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                scripts.set(index, editor.getText());
            }

            public void removeUpdate(DocumentEvent e) {
                scripts.set(index, editor.getText());
            }

            public void changedUpdate(DocumentEvent e) {
                scripts.set(index, editor.getText());
            }
        });
        pages.add(editor);
    }
}

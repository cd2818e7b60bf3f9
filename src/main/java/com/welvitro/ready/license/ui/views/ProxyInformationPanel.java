/*
 * Shows four labelled fields for host, port, user and password. Each change to a field's text is
 * written at once into the given ProxyInformation, so the object always holds what is on screen
 * and needs no separate save step.
 */
package com.welvitro.ready.license.ui.views;

import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * Edits the proxy the licence toolkit connects through; every edit goes straight into the proxy
 * information.
 */
public class ProxyInformationPanel extends JPanel {

    public ProxyInformationPanel(ProxyInformation proxyInformation) {
        // Two columns, so each label and its field share one row and the field widens with the
        // panel.
        super(new MigLayout("wrap 2", "0[]8[grow, fill]0", "0[]4"));
        setOpaque(false);
        // A null value shows as an empty field, but the object keeps its null until the user edits
        // that field.
        addField("Host", new JTextField(proxyInformation.getHost(), 24), proxyInformation::setHost);
        addField("Port", new JTextField(proxyInformation.getPort(), 6), proxyInformation::setPort);
        addField("User", new JTextField(proxyInformation.getUser(), 24), proxyInformation::setUser);
        addField("Password", new JPasswordField(proxyInformation.getPassword(), 24), proxyInformation::setPassword);
    }

    private void addField(String label, JTextComponent field, Consumer<String> setter) {
        add(new JLabel(label));
        add(field);
        // All three events store the field's full current text, so typing, deleting and pasting
        // leave the setter with the same value the field shows.
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                setter.accept(field.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                setter.accept(field.getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                setter.accept(field.getText());
            }
        });
    }
}

/*
 * Builds the read-only view of one received JDBC statement. buildComponent, the hook of the
 * SvpInspectorPanel base, puts the schema and catalog as label pairs in a grid above a scrolling
 * SQL text area that wraps at word boundaries.
 */
package com.welvitro.servicev.view.virt.inspectors.jdbc;

import com.welvitro.servicev.core.model.jdbc.JdbcMockRequestView;
import com.welvitro.servicev.view.SvpInspectorPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A statement a JDBC virt received: the schema and catalog it ran on and its SQL, read-only.
 */
public class JdbcRequestInspector extends SvpInspectorPanel {

    private final JdbcMockRequestView request;

    public JdbcRequestInspector(JdbcMockRequestView request) {
        super("Request", request);
        this.request = request;
    }

    @Override
    protected JComponent buildComponent() {
        // A GridLayout with zero rows and two columns adds a row for every two components, so each
        // label and value pair fills one row.
        JPanel details = new JPanel(new GridLayout(0, 2, 8, 4));
        details.add(new JLabel("Schema:"));
        details.add(new JLabel(request.getSchema()));
        details.add(new JLabel("Catalog:"));
        details.add(new JLabel(request.getCatalog()));

        JTextArea sql = new JTextArea(request.getSql());
        // The SQL text can be selected and copied but not changed.
        sql.setEditable(false);
        sql.setLineWrap(true);
        sql.setWrapStyleWord(true);

        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.add(details, BorderLayout.NORTH);
        panel.add(new JScrollPane(sql), BorderLayout.CENTER);
        return panel;
    }
}

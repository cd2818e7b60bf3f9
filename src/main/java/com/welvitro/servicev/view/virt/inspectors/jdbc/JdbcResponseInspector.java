/*
 * Stacks the parts a JDBC response carries, top to bottom, in one vertical panel. Each part goes
 * through addPart, which adds a heading only when labels are on. tableOf copies the result set
 * into a table model that cannot be edited. If reading the result set fails, the error is logged
 * and the message is shown in its place, and the rest of the panel is still built. The update
 * count, the execute() result and the output parameters follow in that order, each only when
 * present, and a placeholder appears when none was added.
 */
package com.welvitro.servicev.view.virt.inspectors.jdbc;

import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockResponseView;
import com.welvitro.servicev.jdbc.driver.SerializableResultSet;
import com.welvitro.servicev.view.SvpInspectorPanel;

import java.awt.BorderLayout;
import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What a JDBC virt answers with a response, read-only: its result set as a table, or the update
 * count or execute() result, and the output parameters of a callable statement. With labels on,
 * each part gets a heading and the response its name.
 */
public class JdbcResponseInspector extends SvpInspectorPanel {
    private static final Logger log = LoggerFactory.getLogger(JdbcResponseInspector.class);

    private final JdbcMockResponseView response;
    private final boolean showLabels;

    public JdbcResponseInspector(JdbcMockResponseView response, boolean showLabels) {
        super("Response", response);
        this.response = response;
        this.showLabels = showLabels;
    }

    @Override
    protected JComponent buildComponent() {
        JPanel parts = new JPanel();
        parts.setLayout(new BoxLayout(parts, BoxLayout.Y_AXIS));
        if (showLabels) {
            parts.add(new JLabel("Response: " + response.getName()));
        }

        try {
            SerializableResultSet resultSet = response.getResultSet();
            if (resultSet != null) {
                // A null result set adds no part at all, not an empty table.
                addPart(parts, "Result set", new JScrollPane(new JTable(tableOf(resultSet))));
            }
        } catch (SQLException e) {
            // With the exception as the last argument after the placeholder's value, SLF4J logs
            // its stack trace as well.
            log.error("Could not read the result set of response [{}]", response.getName(), e);
            addPart(parts, "Result set", new JLabel("Could not read the result set: " + e.getMessage()));
        }
        if (response.getModificationCount() != null) {
            addPart(parts, "Update count", new JLabel(String.valueOf(response.getModificationCount())));
        }
        response.getExecuteResult().ifPresent(result -> addPart(parts, "Execute result", new JLabel(String.valueOf(result))));
        if (response.hasOutputParameters()) {
            DefaultTableModel parameters = readOnlyModel(new String[] {"Parameter", "Value"});
            // Indexed parameters go in first and named ones after, in one table, so the Parameter
            // column holds both Integer and String keys.
            for (Map.Entry<Integer, Serializable> parameter : response.getIndexedOutParameters().entrySet()) {
                parameters.addRow(new Object[] {parameter.getKey(), parameter.getValue()});
            }
            for (Map.Entry<String, Serializable> parameter : response.getNamedOutParameters().entrySet()) {
                parameters.addRow(new Object[] {parameter.getKey(), parameter.getValue()});
            }
            addPart(parts, "Output parameters", new JScrollPane(new JTable(parameters)));
        }
        // The optional name label is the only component added before the parts. So with labels on,
        // a count of 1 means no part was added, and with labels off a count of 0 means the same.
        if (parts.getComponentCount() == (showLabels ? 1 : 0)) {
            parts.add(new JLabel("The response returns nothing"));
        }

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(parts, BorderLayout.CENTER);
        return panel;
    }

    private void addPart(JPanel parts, String heading, JComponent part) {
        if (showLabels) {
            parts.add(new JLabel(heading + ":"));
        }
        parts.add(part);
    }

    /**
     * Columns are the result set's column labels; the rows are read from the first.
     */
    private static DefaultTableModel tableOf(SerializableResultSet resultSet) throws SQLException {
        ResultSetMetaData metaData = resultSet.getMetaData();
        String[] columns = new String[metaData.getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
            // JDBC columns are numbered from 1, so array slot i reads column i + 1. For example,
            // slot 0 reads column 1.
            columns[i] = metaData.getColumnLabel(i + 1);
        }
        DefaultTableModel model = readOnlyModel(columns);
        // The cursor is rewound first, so rows that an earlier read of the same result set moved
        // past still appear in the table.
        resultSet.beforeFirst();
        while (resultSet.next()) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = resultSet.getObject(i + 1);
            }
            model.addRow(row);
        }
        return model;
    }

    private static DefaultTableModel readOnlyModel(String[] columns) {
        return new DefaultTableModel(columns, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // DefaultTableModel cells are editable by default, so this override is what keeps
                // both tables read-only.
                return false;
            }
        };
    }
}

package com.eviware.soapui.impl.wsdl.teststeps.datasource;

import com.eviware.soapui.impl.wsdl.support.connections.DatabaseConnection;
import com.eviware.soapui.impl.wsdl.support.connections.DefaultDatabaseConnectionContainer;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.support.components.SimpleForm;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.util.Collections;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Lets the user pick one of the project's database connections and write the query a data source
 * reads with or a data sink writes with; the query can be built from a table name and the
 * properties of the step, one parameter per property in property order.
 */
public class DBConnectionAndQueryWizard {
    private final DefaultDatabaseConnectionContainer container;
    private final String title;
    private final TestPropertyHolder propertyHolder;
    private final ModelItem modelItem;
    private final boolean selectQuery;
    private final boolean connectionOnly;
    private String selectedDbConnName;
    private boolean storedProcedure;
    private String query;
    private String tableName;

    /**
     * @param selectQuery    whether the built query reads (a data source) rather than writes
     * @param tableName      the table to start with; null for none
     * @param connectionOnly whether only the connection is picked, with no query
     */
    public DBConnectionAndQueryWizard(DefaultDatabaseConnectionContainer container, String title,
            TestPropertyHolder propertyHolder, ModelItem modelItem, String dbConnectionName, boolean storedProcedure,
            String query, boolean selectQuery, String tableName, boolean connectionOnly) {
        this.container = container;
        this.title = title;
        this.propertyHolder = propertyHolder;
        this.modelItem = modelItem;
        this.selectedDbConnName = dbConnectionName;
        this.storedProcedure = storedProcedure;
        this.query = query;
        this.selectQuery = selectQuery;
        this.tableName = tableName;
        this.connectionOnly = connectionOnly;
    }

    /**
     * Shows the wizard; true when the user confirmed it (never without a display).
     */
    public boolean configureConnectionAndQuery() {
        if (GraphicsEnvironment.isHeadless()) {
            return false;
        }
        SimpleForm form = new SimpleForm();
        JComboBox<String> connectionCombo = form.append("Connection", new JComboBox<>());
        for (DatabaseConnection connection : container.getResourceList()) {
            connectionCombo.addItem(connection.getName());
        }
        connectionCombo.setSelectedItem(selectedDbConnName);
        JTextField tableField = new JTextField(tableName == null ? "" : tableName, 30);
        JCheckBox storedProcedureBox = new JCheckBox("", storedProcedure);
        JTextArea queryArea = new JTextArea(query, 8, 50);
        if (!connectionOnly) {
            form.append("Table / Procedure", tableField);
            form.append("Stored Procedure", storedProcedureBox);
            JScrollPane queryPane = form.append("Query", new JScrollPane(queryArea));
            queryPane.setPreferredSize(new Dimension(400, 150));
            form.appendButton("Build Query", "Builds the query from the table and the properties of "
                    + modelItem.getName()).addActionListener(
                            e -> queryArea.setText(buildQuery(tableField.getText(), storedProcedureBox.isSelected())));
        }
        if (JOptionPane.showConfirmDialog(null, form.getPanel(), title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return false;
        }
        selectedDbConnName = (String) connectionCombo.getSelectedItem();
        tableName = tableField.getText();
        storedProcedure = storedProcedureBox.isSelected();
        query = queryArea.getText();
        return true;
    }

    /**
     * A call of the procedure, a select of the property columns, or an insert of them, with one
     * parameter per property.
     */
    private String buildQuery(String table, boolean procedure) {
        String[] names = propertyHolder.getPropertyNames();
        String parameters = String.join(", ", Collections.nCopies(names.length, "?"));
        if (procedure) {
            return "{call " + table + "(" + parameters + ")}";
        }
        if (selectQuery) {
            return "SELECT " + (names.length == 0 ? "*" : String.join(", ", names)) + " FROM " + table;
        }
        return "INSERT INTO " + table + " (" + String.join(", ", names) + ") VALUES (" + parameters + ")";
    }

    public String getSelectedDbConnName() {
        return selectedDbConnName;
    }

    public String getQuery() {
        return query;
    }
}

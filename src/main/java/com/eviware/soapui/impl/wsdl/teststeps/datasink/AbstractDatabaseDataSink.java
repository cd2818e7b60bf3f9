/*
 * Gives database data sinks a settings-form row for choosing one of the project's database
 * connections, taken from the project's connection container. addConnectionCombo fills a combo
 * with the connection names, selects the stored name and resolves the matching connection. Each
 * later pick updates the name, the connection, the test button and the text fields, then writes
 * the settings through the base class's saveConfig. Subclasses must create the form before
 * addConnectionCombo runs, and they supply the hooks for the text fields, the query wizard and the
 * field buttons.
 */
package com.eviware.soapui.impl.wsdl.teststeps.datasink;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.support.connections.DatabaseConnection;
import com.eviware.soapui.impl.wsdl.support.connections.DefaultDatabaseConnectionContainer;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DBConnectionAndQueryWizard;
import com.eviware.soapui.support.components.SimpleForm;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * A data sink that writes through one of the project's named database connections.
 */
public abstract class AbstractDatabaseDataSink extends AbstractDataSink {
    private static final String CONNECTION_LABEL = "Connection";

    protected SimpleForm form;
    protected JButton testConnectionButton;
    protected JCheckBox storedProcedureCheckBox;
    protected JComboBox<String> dbConnectionCombo;
    protected String dbConnectionName;
    protected DefaultDatabaseConnectionContainer dbConnContainer;
    protected DatabaseConnection databaseConnection;
    protected DBConnectionAndQueryWizard dbConnAndQueryWizard;

    protected AbstractDatabaseDataSink(String type, String description) {
        super(type, description);
    }

    public String getDbConnectionName() {
        return dbConnectionName;
    }

    protected DefaultDatabaseConnectionContainer getDatabaseConnectionContainer() {
        // Casts the step's project to WsdlProjectPro, so the step must belong to such a project;
        // init must also have attached the step first.
        return ((WsdlProjectPro) getDataSinkStep().getProject()).getDatabaseConnectionContainer();
    }

    /**
     * Adds the combo of the project's connections to the form; picking one makes it the sink's
     * connection and saves the settings.
     */
    protected void addConnectionCombo() {
        dbConnContainer = getDatabaseConnectionContainer();
        dbConnectionCombo = new JComboBox<>();
        for (DatabaseConnection connection : dbConnContainer.getResourceList()) {
            dbConnectionCombo.addItem(connection.getName());
        }
        dbConnectionCombo.setSelectedItem(dbConnectionName);
        // Resolves the stored name right away, so canTestConnection is correct before any pick;
        // the lookup uses the name with its environment part removed, as the listener does.
        databaseConnection = dbConnContainer.getResourceByName(
                DefaultDatabaseConnectionContainer.removeEnvironmentFromResourceName(dbConnectionName));
        dbConnectionCombo.addActionListener(e -> {
            dbConnectionName = (String) dbConnectionCombo.getSelectedItem();
            databaseConnection = dbConnContainer.getResourceByName(
                    DefaultDatabaseConnectionContainer.removeEnvironmentFromResourceName(dbConnectionName));
            // The button is optional; a subclass that never creates it leaves the field null.
            if (testConnectionButton != null) {
                testConnectionButton.setEnabled(canTestConnection());
            }
            populateTextFieldsForConnection();
            // Saving on every pick keeps the step's configuration matching the combo.
            saveConfig();
        });
        form.append(CONNECTION_LABEL, dbConnectionCombo);
    }

    /**
     * True only once a connection was resolved from the selected name.
     */
    protected boolean canTestConnection() {
        return databaseConnection != null;
    }

    /**
     * Opens the connection and query wizard and takes what it gives.
     */
    protected void doCreateStoredProcQuery() {
        makeQueryWizard();
        // Runs after the wizard, so the field buttons are set from what the wizard left.
        setManualFieldButtonsState();
    }

    protected abstract void populateTextFieldsForConnection();

    protected abstract void makeQueryWizard();

    protected abstract void setManualFieldButtonsState();
}

/*
 * Writes rows from a data sink test step into a database through a named connection, using an SQL
 * update or a stored procedure call with positional parameters. The connection name, SQL text and
 * stored-procedure flag are loaded from and saved to the step's configuration, and edits in the
 * lazily built form are saved straight back. At run time prepare must come first: it resolves the
 * named connection, opens a JDBC connection and prepares the statement from the property-expanded
 * SQL. Each later save call binds the step's property values in order and executes the statement,
 * and finish closes the statement and the connection. A test action opens and closes a throwaway
 * connection to check the settings.
 */
package com.eviware.soapui.impl.wsdl.teststeps.datasink;

import com.eviware.soapui.impl.wsdl.support.ExternalDependency;
import com.eviware.soapui.impl.wsdl.support.connections.DefaultDatabaseConnectionContainer;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DBConnectionAndQueryWizard;
import com.eviware.soapui.model.propertyexpansion.DefaultPropertyExpansionContext;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansion;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionUtils;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.SoapUIException;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.SimpleForm;
import com.eviware.soapui.support.jdbc.JdbcUtils;
import com.eviware.soapui.support.propertyexpansion.PropertyExpansionUI;
import com.eviware.soapui.support.types.StringToStringMap;
import com.eviware.soapui.support.xml.SyntaxEditorUtil;
import com.eviware.soapui.support.xml.XmlObjectConfigurationBuilder;
import com.eviware.soapui.support.xml.XmlObjectConfigurationReader;
import com.welvitro.ready.core.Logging;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

/**
 * DataSink that writes to a 'Data Connection' using the specified query
 * (or stored procedure) using available properties resulting from a
 * DataSourceStep
 */

public class JDBCConnectionDataSink extends AbstractDatabaseDataSink {

    public static final String TYPE = "Data Connection";
    private static final String SQL_UPDATE_LABEL = "SQL Update";
    private static final String STORED_PROCEDURE_LABEL = "Stored Procedure";
    private final static MessageSupport messages = MessageSupport.getMessages(JDBCConnectionDataSink.class);
    /**
     * Configuration keys for the SQL text and the stored-procedure flag; the connection name uses
     * the literal key "Connection" in both load and save.
     */
    private static final String QUERY_CONFIG_KEY = "query";
    private static final String STORED_PROCEDURE_CONFIG_KEY = "stored-procedure";

    /**
     * Raw SQL as typed, which may hold property expansions; it is expanded only in prepare, so
     * each run sees the current property values.
     */
    private String query;
    /**
     * Both exist only between prepare and finish; save dereferences the statement, so it needs
     * prepare to have succeeded.
     */
    private Connection connection;
    private PreparedStatement statement;
    private JPanel panel;
    private RSyntaxTextArea sqlTextArea;
    private boolean storedProcedure;
    private JButton queryWizardButton;

    public JDBCConnectionDataSink() {
        super(TYPE, messages.get("JDBCConnectionDataSink.Description"));
    }

    @Override
    public void finish(TestCaseRunner runner, TestCaseRunContext context) {
        // The statement is closed before its connection, and errors from either are logged rather
        // than thrown, so the connection close and the base-class finish still run.
        if (connection != null) {
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    Logging.logError(e);
                }
            }
            try {
                connection.close();
            } catch (SQLException e) {
                Logging.logError(e);
            }
            // Clearing both fields makes a second finish call skip the closing.
            statement = null;
            connection = null;
        }
        super.finish(runner, context);
    }

    @Override
    public JComponent getComponent() {
        // Built once and cached, so later calls return the same panel; the listeners below keep
        // the configuration in step with the editors.
        if (panel == null) {
            panel = new JPanel(new BorderLayout());

            form = new SimpleForm();
            form.addSpace(5);
            form.setDefaultTextFieldColumns(50);
            addConnectionCombo();
            testConnectionButton = form.appendButton(messages.get("JDBCConnectionDataSink.TestConnection.Button.Name"),
                    messages.get("JDBCConnectionDataSink.TestConnection.Button.Description"));
            testConnectionButton.setAction(new TestConnectionAction());
            // The button's enabled state is taken from canTestConnection at build time.
            testConnectionButton.setEnabled(canTestConnection());

            sqlTextArea = SyntaxEditorUtil.createDefaultSQLSyntaxTextArea();
            PropertyExpansionUI.addGetDataMenuItem(sqlTextArea, getDataSinkStep());

            // The saved SQL is put into the editor before the listener is attached, so loading the
            // text does not trigger a save.
            sqlTextArea.setText(query);
            CommonJScrollPane scrollPane = new CommonJScrollPane(sqlTextArea);
            scrollPane.setPreferredSize(new Dimension(400, 150));
            form.append(SQL_UPDATE_LABEL, scrollPane);

            // Every document change copies the whole editor text into query and saves the
            // configuration, so the stored SQL follows each edit.
            sqlTextArea.getDocument().addDocumentListener(new DocumentListenerAdapter() {
                public void update(Document document) {
                    query = sqlTextArea.getText();
                    saveConfig();
                }
            });

            storedProcedureCheckBox = form.appendCheckBox(STORED_PROCEDURE_LABEL,
                    messages.get("JDBCConnectionDataSink.StoredProcedure.Description"), storedProcedure);
            storedProcedureCheckBox.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    // Reads the checkbox state on each change event and saves it; prepare uses
                    // this flag to choose prepareCall over prepareStatement.
                    storedProcedure = ((JCheckBox) e.getSource()).isSelected();
                    saveConfig();
                }
            });

            queryWizardButton = form.appendButton(messages.get("JDBCConnectionDataSink.QueryWizardButton.Button.Name"),
                    messages.get("JDBCConnectionDataSink.QueryWizardButton.Button.Description"));
            queryWizardButton.setAction(new ConnectionAndQueryWizardAction());
            panel.add(new CommonJScrollPane(form.getPanel()));
        }

        return panel;
    }

    @Override
    protected void load(XmlObjectConfigurationReader reader) {
        dbConnectionName = reader.readString("Connection", "");
        query = reader.readString(QUERY_CONFIG_KEY, "");
        storedProcedure = reader.readBoolean(STORED_PROCEDURE_CONFIG_KEY, false);
    }

    @Override
    protected void save(XmlObjectConfigurationBuilder builder) {
        builder.add("Connection", dbConnectionName);
        builder.add(QUERY_CONFIG_KEY, query);
        builder.add(STORED_PROCEDURE_CONFIG_KEY, storedProcedure);
    }

    @Override
    public PropertyExpansion[] getPropertyExpansions() {
        List<PropertyExpansion> result = new ArrayList<>();
        result.addAll(PropertyExpansionUtils.extractPropertyExpansions(getDataSinkStep(), this, "dbConnectionName"));
        result.addAll(PropertyExpansionUtils.extractPropertyExpansions(getDataSinkStep(), this, "query"));
        return result.toArray(new PropertyExpansion[result.size()]);
    }

    public String getQuery() {
        return query;
    }

    /**
     * Once the form exists, the new SQL goes through the form field under the SQL Update label
     * rather than straight into the field; before that, the field is set and saved directly.
     */
    public void setQuery(String query) {
        if (form != null) {
            form.setComponentValue(SQL_UPDATE_LABEL, query);
        } else {
            this.query = query;
            saveConfig();
        }
    }

    @Override
    public void prepare(TestCaseRunner runner, TestCaseRunContext context) throws Exception {
        // The environment part is stripped from the stored name before lookup; with no match an
        // error dialog is shown and the exception stops this sink from preparing.
        dbConnContainer = getDatabaseConnectionContainer();
        databaseConnection = dbConnContainer
                .getResourceByName(DefaultDatabaseConnectionContainer.removeEnvironmentFromResourceName(dbConnectionName));
        if (databaseConnection == null) {
            UISupport.showErrorMessage(messages.get("JDBCConnectionDataSink.Connection.Error"));
            throw new SoapUIException(messages.get("JDBCConnectionDataSink.Connection.Error"));
        }

        // Driver, connection string, password and JDBC properties come from the resolved
        // connection and are read with the run context.
        connection = JdbcUtils.initConnection(context, databaseConnection.getDriver(),
                databaseConnection.getConnectionString(), databaseConnection.getPassword(),
                databaseConnection.getJdbcConnectionProperties());

        // Property expansions in the SQL are resolved once here, so the prepared statement stays
        // fixed for the rest of the run; with the stored-procedure flag set it is created through
        // prepareCall.
        String expandedQuery = PropertyExpander.expandProperties(context, query);
        statement = storedProcedure ? connection.prepareCall(expandedQuery) : connection.prepareStatement(expandedQuery);
    }

    @Override
    public boolean save(TestCaseRunner runner, TestCaseRunContext context, StringToStringMap values) throws Exception {
        // Clears the values bound for the previous row, so each execution uses only this row's
        // values.
        statement.clearParameters();

        // Parameters are positional, and property index c binds to JDBC parameter c + 1 because
        // JDBC counts from 1. With properties [name, age], the first placeholder gets
        // values.get("name") and the second gets values.get("age"), each bound as a string.
        String[] propertyNames = getDataSinkStep().getPropertyNames();
        for (int c = 0; c < propertyNames.length; c++) {
            statement.setString(c + 1, values.get(propertyNames[c]));
        }

        statement.execute();

        // Reports success after each executed row, while SQL errors propagate as exceptions
        // instead.
        return true;
    }

    @Override
    protected void populateTextFieldsForConnection() {
    }

    @Override
    protected void makeQueryWizard() {
        // Opens the wizard preset with the current connection name, stored-procedure flag and
        // editor text; sqlTextArea must already exist, so the form has to have been built first.
        DefaultDatabaseConnectionContainer dbConnContainer = getDatabaseConnectionContainer();
        dbConnAndQueryWizard = new DBConnectionAndQueryWizard(dbConnContainer, "Data Sink Insert query",
                getDataSinkStep(), getDataSinkStep().getModelItem(), dbConnectionName, storedProcedure,
                sqlTextArea.getText(), false, null, false);

        // Only when the wizard returns true is the chosen connection added to and selected in the
        // combo, and the SQL replaced through setQuery.
        if (dbConnAndQueryWizard.configureConnectionAndQuery()) {
            dbConnectionCombo.addItem(dbConnAndQueryWizard.getSelectedDbConnName());
            dbConnectionCombo.setSelectedItem(dbConnAndQueryWizard.getSelectedDbConnName());
            setQuery(dbConnAndQueryWizard.getQuery());
        }
    }

    @Override
    protected void setManualFieldButtonsState() {
        // N/A
    }

    /**
     * Button action that delegates to doCreateStoredProcQuery.
     */
    public class ConnectionAndQueryWizardAction extends AbstractAction {
        public ConnectionAndQueryWizardAction() {
            putValue(Action.SMALL_ICON, UISupport.createImageIcon("/options.png"));
            putValue(Action.SHORT_DESCRIPTION, messages.get("JDBCConnectionDataSink.QueryWizardButton.Action.Description"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            doCreateStoredProcQuery();
        }
    }

    public class TestConnectionAction extends AbstractAction {
        public TestConnectionAction() {
            putValue(Action.SMALL_ICON, UISupport.createImageIcon("/start.png"));
            putValue(Action.SHORT_DESCRIPTION, messages.get("JDBCConnectionDataSink.TestConnection.Action.Description"));
            // Starts disabled, and the button's enabled state is then set separately from
            // canTestConnection.
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Expansions are resolved against the step's model item rather than a run context.
            DefaultPropertyExpansionContext context = new DefaultPropertyExpansionContext(getDataSinkStep().getModelItem());
            try {
                // The connection is opened only to prove that the settings work and is closed at
                // once by try-with-resources; SoapUIException messages are shown as they are, and
                // SQL errors are formatted into the error message.
                try (Connection testConnection = JdbcUtils.initConnection(context, databaseConnection.getDriver(),
                        databaseConnection.getConnectionString(), databaseConnection.getPassword(),
                        databaseConnection.getJdbcConnectionProperties())) {
                    UISupport.showInfoMessage(messages.get("JDBCConnectionDataSink.TestConnection.InfoDialog.Description"));
                }
            } catch (SoapUIException e1) {
                UISupport.showErrorMessage(e1.getMessage());
            } catch (SQLException e1) {
                UISupport.showErrorMessage(String.format(
                        messages.get("JDBCConnectionDataSink.TestConnection.InfoDialog.Error"), e1.toString()));
            }
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void addExternalDependency(List<ExternalDependency> dependencies) {

    }
}

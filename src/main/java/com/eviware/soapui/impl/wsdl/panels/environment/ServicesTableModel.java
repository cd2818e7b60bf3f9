/*
 * Shows the services of an environment as a read-only table of name, type, endpoint and auth
 * profile, reading each row from the environment when it is asked for.
 */
package com.eviware.soapui.impl.wsdl.panels.environment;

import com.eviware.soapui.config.EnvironmentEndpointConfig;
import com.eviware.soapui.model.environment.EnvironmentImpl;
import com.eviware.soapui.model.environment.ServiceImpl;

import javax.swing.table.AbstractTableModel;

/**
 * The services of an environment: name, kind, endpoint and auth profile.
 */
public class ServicesTableModel extends AbstractTableModel {
    private static final String[] COLUMNS = {"Service", "Type", "Endpoint", "Authorization"};

    private final EnvironmentImpl environment;

    public ServicesTableModel(EnvironmentImpl environment) {
        this.environment = environment;
    }

    /**
     * Gives the service behind a table row, so actions on a selected row can reach it.
     */
    public ServiceImpl getServiceForRow(int row) {
        return environment.getServiceList().get(row);
    }

    @Override
    public int getRowCount() {
        // The row count comes from the environment's stored service entries.
        return environment.getConfig().sizeOfServiceArray();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        ServiceImpl service = getServiceForRow(row);
        // The endpoint config may be null; then both the endpoint column and the authorization
        // column show an empty cell.
        EnvironmentEndpointConfig endpoint = service.getEndpoint().getConfig();
        switch (column) {
            case 0:
                return service.getName();
            case 1:
                return String.valueOf(service.getType());
            case 2:
                return endpoint == null ? "" : endpoint.getStringValue();
            // Column 3, the auth profile.
            default:
                return endpoint == null ? "" : endpoint.getAuthProfile();
        }
    }
}

/*
 * Lists each interface of the project as a read-only row with its name, service type and first
 * endpoint. Rows are read from the project on every call, so the table follows the project's
 * current interfaces.
 */
package com.eviware.soapui.impl.wsdl.panels.environment;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.environment.EnvironmentUtils;
import com.eviware.soapui.model.iface.Interface;

import javax.swing.table.AbstractTableModel;

/**
 * The endpoints of the default environment: each interface of the project with its first endpoint.
 */
public class EndpointsTableModel extends AbstractTableModel {
    private static final String[] COLUMNS = {"Service", "Type", "Endpoint"};

    private final WsdlProjectPro project;

    public EndpointsTableModel(WsdlProjectPro project) {
        this.project = project;
    }

    @Override
    public int getRowCount() {
        return project.getInterfaceList().size();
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
        Interface<?> iface = project.getInterfaceList().get(row);
        if (column == 0) {
            return iface.getName();
        }
        if (column == 1) {
            // The service type derived from the interface, shown as text.
            return String.valueOf(EnvironmentUtils.getInterfaceServiceType(iface));
        }
        String[] endpoints = iface.getEndpoints();
        // Only the first endpoint is shown; an interface without endpoints shows an empty cell.
        return endpoints.length == 0 ? "" : endpoints[0];
    }
}

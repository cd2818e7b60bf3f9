/*
 * Shows a read-only table of endpoints for one API. The API's own endpoints are listed under the
 * default environment name. For a Pro project, each environment whose service for this API has an
 * endpoint config adds one more row. The table is filled once, in the constructor, and does not
 * follow later changes.
 */
package com.eviware.soapui.impl.wsdl.endpoint;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.environment.DefaultEnvironment;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.environment.EnvironmentUtils;
import com.eviware.soapui.model.environment.Service;
import com.eviware.soapui.model.iface.Interface;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The endpoints of an API: its own (those of the default environment) and, for each environment of
 * the project, the endpoint of the environment's service for the API.
 */
public class ProApiEndpointOverviewPanel extends JPanel {
    /**
     * Column headers, in the order of the values in each row.
     */
    static final String[] COLUMNS = {"Environment", "Endpoint"};

    /**
     * Turning off editing for every cell makes the table display-only. Rows are still added
     * through this model.
     */
    private final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    public ProApiEndpointOverviewPanel(Interface<?> iface) {
        super(new BorderLayout());
        // Each of the API's own endpoints becomes a row under the default environment's name, so
        // an API with two endpoints starts with two such rows.
        for (String endpoint : iface.getEndpoints()) {
            model.addRow(new Object[]{DefaultEnvironment.NAME, endpoint});
        }
        // Environments exist only on WsdlProjectPro, so for other projects the table holds just
        // the default rows.
        if (iface.getProject() instanceof WsdlProjectPro) {
            for (Environment environment : ((WsdlProjectPro) iface.getProject()).getEnvironmentList()) {
                // The environment's service is looked up by the API's name and its service type,
                // so an environment lists at most one endpoint for this API.
                Service service = environment.getService(iface.getName(), EnvironmentUtils.getInterfaceServiceType(iface));
                // Environments without a service for this API, or whose endpoint has no config,
                // get no row.
                if (service != null && service.getEndpoint().getConfig() != null) {
                    model.addRow(new Object[]{environment.getName(), service.getEndpoint().getConfig().getStringValue()});
                }
            }
        }
        JTable table = new JTable(model);
        // The component name lets the table be found by name.
        table.setName("endpointsTable");
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

}

/*
 * Metadata table for REST parameters: its type drop-down offers the request type names, and the
 * shared cell renderer is also registered for RestParameterType columns.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.rest;

import com.eviware.soapui.impl.multiconfiguration.panels.parameters.BaseMetadataTable;
import com.eviware.soapui.impl.multiconfiguration.rest.RestParameterType;

import javax.swing.table.TableModel;

public class RestMetadataTable extends BaseMetadataTable {
    public RestMetadataTable(TableModel dm) {
        super(dm);
        // Runs after the base setup has finished, so the inherited renderer field is already set.
        initializeTable();
    }

    private void initializeTable() {
        setDefaultRenderer(RestParameterType.class, MCMetadataTableCellRenderer);
    }

    @Override
    protected String[] getParameterTypeNames() {
        return RestParameterType.getRequestNames();
    }
}

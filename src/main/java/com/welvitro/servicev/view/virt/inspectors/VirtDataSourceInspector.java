/*
 * Lists a virt's data sources in a read-only table, one row per source. When the virt has an
 * SvpMockService, rows come from its data sources, with file and columns filled in. Otherwise they
 * come from the reported statuses, and the file and column cells are left empty. The model is
 * built once per component build and is not refreshed afterwards.
 */
package com.welvitro.servicev.view.virt.inspectors;

import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.ready.virt.datasource.VirtDataSource;
import com.eviware.soapui.ready.virt.datasource.VirtDataSources;
import com.eviware.soapui.ready.virt.datasource.impl.DataSourceStatus;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.view.SvpInspectorPanel;

import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The data sources of a virt: for a virt of this program those of its mock service (kind, file,
 * columns and how often the rows have looped), for a deployed virt the statuses its server
 * reported.
 */
public class VirtDataSourceInspector extends SvpInspectorPanel {

    private static final Logger log = LoggerFactory.getLogger(VirtDataSourceInspector.class);
    /**
     * The order here must match the order of the values in each row array built in buildModel.
     */
    static final String[] COLUMNS = {"Name", "Type", "File", "Columns", "Loops"};

    private final VirtItem item;

    public VirtDataSourceInspector(VirtItem item) {
        super("Data Sources", item);
        this.item = item;
    }

    @Override
    protected JComponent buildComponent() {
        JTable table = new JTable(buildModel());
        // DefaultTableModel reports Object as the class of every column, so removing the Object
        // editor makes every cell read-only.
        table.setDefaultEditor(Object.class, null);
        return new JScrollPane(table);
    }

    DefaultTableModel buildModel() {
        DefaultTableModel model = new DefaultTableModel(COLUMNS, 0);
        // The null check comes first because getGenericMockService is called on the virt;
        // instanceof is then false for a null mock service.
        if (item.getVirt() != null && item.getVirt().getGenericMockService() instanceof SvpMockService) {
            VirtDataSources dataSources = ((SvpMockService<?, ?>) item.getVirt().getGenericMockService()).getDataSources();
            // One row per name, in the order the names are returned.
            for (String name : dataSources.getVirtDataSourceNames()) {
                VirtDataSource dataSource = dataSources.getVirtDataSource(name);
                model.addRow(new Object[] {name, dataSource.getDataSource().getType(), dataSource.getDataSource().getFile(),
                        columnsOf(dataSource), dataSource.getLoopCount()});
            }
        } else {
            // Rows follow the iteration order of the status map's values; an empty map gives an
            // empty table.
            for (DataSourceStatus status : item.getDataSourceStatuses().values()) {
                model.addRow(new Object[] {status.getName(), status.getType(), "", "", status.getLoopCount()});
            }
        }
        return model;
    }

    /**
     * A source whose columns cannot be read still gets its row: the cell reads "unreadable: " plus
     * the exception message, and the failure is logged; no columns gives an empty string.
     */
    private static String columnsOf(VirtDataSource dataSource) {
        try {
            return String.join(", ", dataSource.getColumnNames());
        } catch (IOException e) {
            log.warn("Could not read the columns of data source {}", dataSource.getName(), e);
            return "unreadable: " + e.getMessage();
        }
    }
}

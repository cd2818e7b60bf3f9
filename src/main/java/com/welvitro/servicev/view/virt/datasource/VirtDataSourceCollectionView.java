package com.welvitro.servicev.view.virt.datasource;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.ready.virt.datasource.VirtDataSource;
import com.eviware.soapui.ready.virt.datasource.VirtDataSources;
import com.eviware.soapui.ready.virt.datasource.impl.DataSourceStatus;
import com.eviware.soapui.ready.virt.datasource.impl.DataSourceUpdatedMessage;
import com.welvitro.ready.core.EventBus;
import com.welvitro.servicev.core.virt.AbstractVirtItem;
import com.welvitro.servicev.core.virt.LocalVirtItem;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import net.engio.mbassy.listener.Handler;

/**
 * The data sources of a virt, one row each: name, kind, file, columns and how many times a run
 * has gone through all its rows. A virt of the project lists the data sources of its mock service;
 * a deployed virt lists those its VirtServer reports. Loops are updated as the running virt
 * reports them.
 */
public class VirtDataSourceCollectionView extends JPanel implements Releasable {

	static final String[] COLUMNS = { "Name", "Type", "File", "Columns", "Loops" };
	static final String NO_DATA_SOURCES = "This virtual service has no data sources";

	private final AbstractVirtItem virtItem;
	private final DefaultTableModel tableModel = new DefaultTableModel(COLUMNS, 0) {
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private final JLabel emptyLabel = new JLabel(NO_DATA_SOURCES);

	public VirtDataSourceCollectionView(AbstractVirtItem virtItem) {
		super(new BorderLayout());
		this.virtItem = virtItem;
		add(new JScrollPane(new JTable(tableModel)), BorderLayout.CENTER);
		add(emptyLabel, BorderLayout.SOUTH);
		refresh();
		EventBus.getEventBus().register(this);
	}

	/**
	 * Lists the data sources again.
	 */
	public void refresh() {
		tableModel.setRowCount(0);
		if (virtItem instanceof LocalVirtItem) {
			VirtDataSources dataSources = ((LocalVirtItem<?>) virtItem).getMockService().getDataSources();
			for (String name : dataSources.getVirtDataSourceNames()) {
				VirtDataSource dataSource = dataSources.getVirtDataSource(name);
				tableModel.addRow(new Object[] { name, dataSource.getDataSource().getType(), dataSource.getDataSource().getFile(),
						readColumns(dataSource), dataSource.getLoopCount() });
			}
		} else {
			for (DataSourceStatus status : virtItem.getDataSourceStatuses().values()) {
				tableModel.addRow(new Object[] { status.getName(), status.getType(), "", "", status.getLoopCount() });
			}
		}
		emptyLabel.setVisible(tableModel.getRowCount() == 0);
	}

	private static String readColumns(VirtDataSource dataSource) {
		try {
			return String.join(", ", dataSource.getColumnNames());
		} catch (IOException e) {
			return "Cannot read the file: " + e.getMessage();
		}
	}

	/**
	 * A data source of this virt went through its rows once more.
	 */
	@Handler
	public void handleDataSourceUpdated(DataSourceUpdatedMessage message) {
		if (virtItem instanceof LocalVirtItem
				&& ((LocalVirtItem<?>) virtItem).getMockService().getDataSources().getVirtDataSource(message.getDataSource().getName()) == message.getDataSource()) {
			SwingUtilities.invokeLater(this::refresh);
		}
	}

	@Override
	public void release() {
		EventBus.getEventBus().unregister(this);
	}
}

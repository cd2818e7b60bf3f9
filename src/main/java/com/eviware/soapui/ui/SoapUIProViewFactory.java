/*
 * Builds desktop panels for a WsdlProjectPro. An open project gets tabs holding an API table and
 * an environments panel, and a closed one gets a centred message. Each panel is wrapped in
 * SimpleDesktopPanel, whose onClose runs a releaser. For an open project that releaser detaches
 * the table model's project listener and releases the environments panel, so closing the panel
 * ends their tie to the project. The table model re-reads the project's interface list whenever an
 * interface is added or removed, then fires a full data change that also refreshes the summary
 * label.
 */
package com.eviware.soapui.ui;

import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.panels.project.EnvironmentsPanel;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.project.ProjectListener;
import com.eviware.soapui.model.support.ProjectListenerAdapter;
import com.eviware.soapui.ui.desktop.DesktopPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Builds the desktop panels of projects: the overview of an open project's APIs, and the tab shown
 * for a closed project.
 */
public class SoapUIProViewFactory
{
	/**
	 * The project's APIs overview, with its environments in a second tab.
	 */
	public DesktopPanel createProjectPanel( WsdlProjectPro project )
	{
		ProjectApisTableModel model = new ProjectApisTableModel( project );
		JLabel summary = new JLabel( model.getSummary() );
		// The summary label listens to the model's change events, so it is rewritten after every
		// refresh as well as at build time.
		model.addTableModelListener( e -> summary.setText( model.getSummary() ) );

		JPanel overview = new JPanel( new BorderLayout() );
		overview.add( summary, BorderLayout.NORTH );
		overview.add( new JScrollPane( new JTable( model ) ), BorderLayout.CENTER );

		EnvironmentsPanel environments = new EnvironmentsPanel( project );
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab( "APIs", overview );
		tabs.addTab( "Environments", environments );
		// SimpleDesktopPanel.onClose runs this releaser. Without it the table model would stay
		// registered as a project listener after the panel is gone.
		return new SimpleDesktopPanel( project, project.getName(), tabs, () -> {
			model.release();
			environments.release();
		} );
	}

	public DesktopPanel createClosedProjectTabPanel( WsdlProjectPro project )
	{
		BaseCallToActionPanel panel = new BaseCallToActionPanel( new FlowLayout( FlowLayout.CENTER ) );
		panel.addMessage( "Project [" + project.getName() + "] is closed" );
		// The closed-project tab holds nothing to release.
		return new SimpleDesktopPanel( project, project.getName(), panel, () -> {
		} );
	}

	/**
	 * One row per API (interface) of the project with its type and operation count; follows the
	 * project as APIs are added and removed.
	 */
	public static class ProjectApisTableModel extends AbstractTableModel
	{
		private static final String[] COLUMNS = { "API", "Type", "Operations" };
		private final WsdlProjectPro project;
		/**
		 * Not final because refresh swaps in the list read again from the project instead of
		 * editing it in place.
		 */
		private List<AbstractInterface<?, ?>> apis;
		private final ProjectListener projectListener = new ProjectListenerAdapter()
		{
			@Override
			public void interfaceAdded( Interface iface )
			{
				refresh();
			}

			@Override
			public void interfaceRemoved( Interface iface )
			{
				refresh();
			}
		};

		/**
		 * Registers the listener as soon as the model is built; release is the only call that
		 * undoes this.
		 */
		public ProjectApisTableModel( WsdlProjectPro project )
		{
			this.project = project;
			this.apis = project.getInterfaceList();
			project.addProjectListener( projectListener );
		}

		public void release()
		{
			project.removeProjectListener( projectListener );
		}

		private void refresh()
		{
			// The list is re-read first and the event fired after, so the JTable and the summary
			// label both query the new rows.
			apis = project.getInterfaceList();
			fireTableDataChanged();
		}

		public int getOperationCount()
		{
			// Sums over every API. For example, two APIs with 3 and 4 operations give 7, and the
			// summary reads "2 APIs, 7 operations".
			int count = 0;
			for( AbstractInterface<?, ?> api : apis )
				count += api.getOperationList().size();
			return count;
		}

		public String getSummary()
		{
			return apis.size() + " APIs, " + getOperationCount() + " operations";
		}

		@Override
		public int getRowCount()
		{
			return apis.size();
		}

		@Override
		public int getColumnCount()
		{
			return COLUMNS.length;
		}

		@Override
		public String getColumnName( int column )
		{
			return COLUMNS[column];
		}

		@Override
		public Object getValueAt( int row, int column )
		{
			AbstractInterface<?, ?> api = apis.get( row );
			switch( column )
			{
			case 0 :
				return api.getName();
			case 1 :
				return api.getInterfaceType();
			// Any column other than 0 and 1 gives the operation count; with three columns that is
			// column 2.
			default :
				return api.getOperationList().size();
			}
		}
	}

	private static class SimpleDesktopPanel implements DesktopPanel
	{
		private final ModelItem modelItem;
		private final String title;
		private final JComponent component;
		private final Runnable releaser;

		SimpleDesktopPanel( ModelItem modelItem, String title, JComponent component, Runnable releaser )
		{
			this.modelItem = modelItem;
			this.title = title;
			this.component = component;
			this.releaser = releaser;
		}

		@Override
		public boolean onClose( boolean canCancel )
		{
			// Returns true after releasing whatever canCancel is, so closing this panel is never
			// refused.
			releaser.run();
			return true;
		}

		@Override
		public ModelItem getModelItem()
		{
			return modelItem;
		}

		@Override
		public String getTitle()
		{
			return title;
		}

		@Override
		public JComponent getComponent()
		{
			return component;
		}
	}
}

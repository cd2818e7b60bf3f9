/*
 * Shows a dialog with one table row per licensed module and buttons to add, update, export or
 * deactivate licenses. perform first fills the shared moduleLicenseInfos list, then the dialog's
 * content builds the table, whose model and renderer both read that list by row index. Modules
 * without a valid license get a BaseLicenseInfo placeholder row. The four event handlers reload
 * the list and redraw the table, but only once a panel has been built and tableModel is set.
 */
package com.welvitro.ready.license.action;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.wsdl.actions.project.SimpleDialog;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.google.inject.Inject;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseExpiredMessage;
import com.welvitro.ready.license.events.LicenseLockExpiredMessage;
import com.welvitro.ready.license.events.LicenseLockRevokedMessage;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ActionConfiguration( targetType = Workspace.class )
@ReadyApiEventHandler
public class ShowLicenseAction extends AbstractSoapUIAction<Workspace>
{
	/**
	 * The column order must match the switch in getValueAt and the widths set in
	 * buildLicensePanel; index 1 is drawn as an icon and index 5 gets red text when expired.
	 */
	private static final String[] COLUMN_NAMES = new String[] { "Module", "Type", "License", "User", "Organization",
			"Expiration Date" };

	/**
	 * The renderer uses PRO_ICON when a row has a license type and PRO_DISABLED_ICON when the type
	 * is null.
	 */
	private static final ImageIcon PRO_ICON = UISupport.createImageIcon("/pro.png");
	private static final ImageIcon PRO_DISABLED_ICON = UISupport.createImageIcon("/pro-disabled.png");

	private static Logger LOG = LoggerFactory.getLogger(ShowLicenseAction.class);

	private LicenseManagerServiceFactory licenseManagerServiceFactory;
	@Inject
	private UpdateLicenseAction updateLicenseAction;
	@Inject
	private ExportLicenseAction exportLicenseAction;
	@Inject
	private DeactivateLicenseAction deactivateLicenseAction;
	@Inject
	private Workspace workspace;

	/**
	 * Null until buildLicensePanel runs; refreshLicenseData uses this to skip reloads before any
	 * dialog has been built.
	 */
	private LicenseDataTableModel tableModel;
	/**
	 * Replaced as a whole on each collect, so the row count always follows the latest list.
	 */
	private List<ModuleLicenseInfo> moduleLicenseInfos;

	public ShowLicenseAction()
	{
		super( "License Manager", "Opens a dialog for managing licenses" );
	}

	@Inject
	public void setLicenseManagerServiceFactory(LicenseManagerServiceFactory licenseManagerServiceFactory) {
		this.licenseManagerServiceFactory = licenseManagerServiceFactory;
	}

	@Override
	public void perform(final Workspace target, final Object param)
	{
		try
		{
			// Collected before the dialog exists so the table model has rows when it is first
			// built; on IOException the error is only logged and no dialog opens.
			moduleLicenseInfos = collectLicenseInfo();
		}
		catch( IOException e )
		{
			LOG.error( "Failed to collect license data.", e );
			return;
		}

		// The content comes from buildLicensePanel, which also creates a fresh tableModel that
		// later refreshes act on.
		JDialog dialog = new SimpleDialog( "Manage Licenses", "Update, export or deactivate licenses", null, false )
		{
			@Override
			protected Component buildContent()
			{
				return buildLicensePanel();
			}

			// OK only closes the dialog; no license changes happen here.
			@Override
			protected boolean handleOk()
			{
				dispose();
				return true;
			}
		};

		dialog.setSize( new Dimension( 1000, 350 ) );
		dialog.setVisible( true );

		UISupport.centerDialog( dialog );

		Analytics.trackAction( ReadyApiActions.SHOW_LICENSES );
	}

	/**
	 * All four license events lead to the same full reload of the table data.
	 */
	@Handler
	public void handleLicenseUpdate(LicenseUpdatedMessage message)
	{
		refreshLicenseData();
	}

	@Handler
	public void handleLockRevoked(LicenseLockRevokedMessage message)
	{
		refreshLicenseData();
	}

	@Handler
	public void handleLockExpired(LicenseLockExpiredMessage message)
	{
		refreshLicenseData();
	}

	@Handler
	public void handleLicenseExpired(LicenseExpiredMessage message)
	{
		refreshLicenseData();
	}

	/**
	 * Does nothing before the first panel is built; on IOException the previous list is kept and
	 * no error is shown or logged.
	 */
	private void refreshLicenseData()
	{
		if( tableModel != null )
		{
			try
			{
				moduleLicenseInfos = collectLicenseInfo();
				tableModel.fireTableDataChanged();
			}
			catch( IOException e )
			{
				// ignore
			}
		}
	}

	private Component buildLicensePanel()
	{
		JPanel panel = new JPanel( new BorderLayout() );

		tableModel = new LicenseDataTableModel();

		// A new renderer is returned for every cell, so the label state inside
		// LicenseTableRenderer is never shared between cells.
		JTable table = new JTable( tableModel )
		{
			@Override
			public TableCellRenderer getCellRenderer( int row, int column )
			{
				return new LicenseTableRenderer();
			}
		};

		table.setBackground( Color.WHITE );
		table.setGridColor( GlobalStyles.defaultBorderColor() );
		// With auto-resize off, the preferred widths below are used as actual column widths rather
		// than as proportions.
		table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		table.setBorder( BorderFactory.createLineBorder( GlobalStyles.defaultBorderColor() ) );
		table.setRowHeight( 25 );

		TableColumnModel columnModel = table.getColumnModel();

		columnModel.getColumn( 0 ).setPreferredWidth( 80 );
		// The Type column shows only an icon, so it is capped at 45 pixels.
		columnModel.getColumn( 1 ).setMaxWidth( 45 );
		columnModel.getColumn( 2 ).setPreferredWidth( 300 );
		columnModel.getColumn( 3 ).setPreferredWidth( 100 );
		columnModel.getColumn( 4 ).setPreferredWidth( 100 );
		columnModel.getColumn( 5 ).setPreferredWidth( 210 );

		// The header is added by hand because the table is not inside a JScrollPane, which would
		// normally display it.
		panel.add( table.getTableHeader(), BorderLayout.NORTH );
		panel.add(table, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		// Both buttons open the same UpdateLicenseAction dialog; only their labels differ.
		buttonPanel.add( new JButton( new UpdateButtonAction( "Add License" ) ) );
		buttonPanel.add( new JButton( new UpdateButtonAction( "Update License" ) ) );
		buttonPanel.add( new JButton( exportLicenseAction ) );
		buttonPanel.add( new JButton( deactivateLicenseAction ) );

		panel.add( buttonPanel, BorderLayout.SOUTH );

		return panel;
	}

	/**
	 * Builds one entry per module, in the order getReadyApiLicensedModules gives. A valid module
	 * contributes its LicenseData, tagged with that module; any other module gets a placeholder
	 * that carries only its name. An IOException from the service calls ends the whole collection.
	 */
	private List<ModuleLicenseInfo> collectLicenseInfo() throws IOException
	{
		List<ModuleLicenseInfo> result = new ArrayList<ModuleLicenseInfo>();

		for( LicensedModule module : LicensedModule.getReadyApiLicensedModules() )
		{
			LicenseManagerService managerServiceForModule = licenseManagerServiceFactory.getLicenseManagerServiceForModule(module);
			if( managerServiceForModule.isLicenseValid() )
			{
				LicenseData licenseData = managerServiceForModule.getLicenseData();
				licenseData.setLicensedModule( module );

				result.add( licenseData );
			}
			else
			{
				result.add( new BaseLicenseInfo( module.name() ) );
			}
		}

		return result;
	}

	/**
	 * Rows are read straight from moduleLicenseInfos, not from DefaultTableModel's own storage, so
	 * the only way to update the view is to replace the list and fire a data change. All cells are
	 * read-only and typed as String.
	 */
	private class LicenseDataTableModel extends DefaultTableModel
	{
		@Override
		public int getRowCount()
		{
			return moduleLicenseInfos.size();
		}

		@Override
		public int getColumnCount()
		{
			return COLUMN_NAMES.length;
		}

		@Override
		public String getColumnName( int column )
		{
			return COLUMN_NAMES[ column ];
		}

		@Override
		public Class<?> getColumnClass( int columnIndex )
		{
			return String.class;
		}

		@Override
		public boolean isCellEditable( int row, int column )
		{
			return false;
		}

		@Override
		public Object getValueAt( int row, int column )
		{
			// Column 1 returns the license type, which the renderer replaces with an icon; a
			// column index outside 0 to 5 yields null.
			ModuleLicenseInfo info = moduleLicenseInfos.get( row );

			switch( column )
			{
			case 0 :
				return info.getModuleName();
			case 1 :
				return info.getType();
			case 2 :
				return info.getLicenseId();
			case 3 :
				return info.getName();
			case 4 :
				return info.getOrganization();
			case 5 :
				return info.getExpirationDate();
			}

			return null;
		}
	}

	/**
	 * A placeholder for a module without a valid license. Its name and organization are empty and
	 * its type and expiration date are null, so the row gets the disabled icon and is never
	 * coloured as expired.
	 */
	private class BaseLicenseInfo implements ModuleLicenseInfo
	{
		private final String moduleName;

		private BaseLicenseInfo( String moduleName )
		{
			this.moduleName = moduleName;
		}

		@Override
		public String getName()
		{
			return "";
		}

		@Override
		public String getOrganization()
		{
			return "";
		}

		@Override
		public Date getExpirationDate()
		{
			return null;
		}

		@Override
		public LicenseType getType()
		{
			return null;
		}

		@Override
		public String getLicenseId()
		{
			// The SoapUIPro row shows an empty License cell; every other unlicensed module reads
			// "Base functionality only".
			return moduleName.equals( LicensedModule.SoapUIPro.name() ) ? "" : "Base functionality only";
		}

		@Override
		public String getModuleName()
		{
			return moduleName;
		}
	}

	private class LicenseTableRenderer extends DefaultTableCellRenderer
	{
		private JLabel label = new JLabel();

		public LicenseTableRenderer()
		{
			label.setBorder( new EmptyBorder( 0, 5, 0, 0 ) );
			label.setBackground( Color.WHITE );
		}

		@Override
		public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column )
		{
			Component result;
			// Column 1 reuses this renderer's own label with an icon chosen by whether the row's
			// type is null, instead of the default text rendering.
			if( column == 1 )
			{
				label.setIcon( moduleLicenseInfos.get( row ).getType() != null ? PRO_ICON : PRO_DISABLED_ICON );
				result = label;
			}
			else
			{
				result = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
			}

			// Expiry is checked against the current time on every paint, so a row turns pink as
			// soon as its date passes, without a reload. For example, a date of yesterday gives a
			// pink background on all cells, with red text only in column 5.
			Date expirationDate = moduleLicenseInfos.get( row ).getExpirationDate();
			if( expirationDate != null && expirationDate.before( new Date() ) )
			{
				result.setBackground( new Color( 250, 220, 220 ) );
				result.setForeground( column == 5 ? new Color( 240, 40, 40 ) : Color.BLACK );
			}
			else
			{
				result.setBackground( Color.WHITE );
				result.setForeground( Color.BLACK );
			}

			return result;
		}
	}

	/**
	 * Runs the injected UpdateLicenseAction against the injected workspace, not against the target
	 * passed to ShowLicenseAction.perform.
	 */
	private class UpdateButtonAction extends AbstractAction
	{
		public UpdateButtonAction( String name )
		{
			putValue( NAME, name );
		}

		@Override
		public void actionPerformed( ActionEvent e )
		{
			updateLicenseAction.perform( workspace, null );
		}
	}
}

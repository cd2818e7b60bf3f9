/*
 * Fills in the JDBC parts of the LocalVirtSetupView setup table. buildIncomingPanel shows each
 * statement's SQL and any non-empty schema or catalog, and createResponseInspector gets a JDBC
 * response inspector from the inspector factory. The constructor passes the item, the inspector
 * host, the inspector factory, the license manager and the buy-or-trial action to the base, then
 * calls buildSetupView.
 */
package com.welvitro.servicev.view.virt.jdbc;

import com.eviware.soapui.impl.wsdl.panels.teststeps.ProRestMockResponsePanelBuilder;
import com.eviware.soapui.impl.wsdl.panels.teststeps.ProWsdlMockResponsePanelBuilder;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.support.action.SoapUIActionRegistry;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.ready.license.action.BuyOrTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockOperation;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockResponse;
import com.welvitro.servicev.core.virt.jdbc.LocalJdbcVirtItem;
import com.welvitro.servicev.model.VirtController;
import com.welvitro.servicev.view.ServiceVInspectorFactory;
import com.welvitro.servicev.view.virt.LocalVirtSetupView;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * The setup table of a JDBC virt: one row per recorded statement with its SQL (and schema or
 * catalog when set), routing, dispatch and result sets; a result set opens in the JDBC response
 * inspector.
 */
public class JdbcVirtSetupView extends LocalVirtSetupView
{
	public JdbcVirtSetupView( LocalJdbcVirtItem item, VirtController controller, LicenseManagerService licenseManager,
			BuyOrTrialAction buyOrTrialAction, InspectorHost inspectorHost, ProRestMockResponsePanelBuilder restResponsePanelBuilder,
			ProWsdlMockResponsePanelBuilder wsdlResponsePanelBuilder, ServiceVInspectorFactory inspectorFactory,
			SoapUIActionRegistry actionRegistry, SvpEngine engine )
	{
		super( item, inspectorHost, inspectorFactory, licenseManager, buyOrTrialAction );
		buildSetupView();
	}

	@Override
	protected JPanel buildIncomingPanel( MockOperation operation )
	{
		// The cast assumes every operation of this virt is a JdbcMockOperation.
		JdbcMockOperation statement = ( JdbcMockOperation )operation;
		JPanel panel = new JPanel( new MigLayout( "wrap, insets 8", "[grow, fill]" ) );
		// A null statement SQL shows as an empty text area.
		JTextArea sql = new JTextArea( statement.getStatementSql() == null ? "" : statement.getStatementSql() );
		sql.setEditable( false );
		sql.setLineWrap( true );
		sql.setWrapStyleWord( true );
		// Making it non-opaque lets the panel's background show through, so the SQL reads like
		// label text.
		sql.setOpaque( false );
		panel.add( sql );
		// A schema or catalog that is null or empty gets no label, so statements without one show
		// only their SQL.
		if( statement.getStatementSchema() != null && !statement.getStatementSchema().isEmpty() )
			panel.add( new JLabel( "Schema: " + statement.getStatementSchema() ) );
		if( statement.getStatementCatalog() != null && !statement.getStatementCatalog().isEmpty() )
			panel.add( new JLabel( "Catalog: " + statement.getStatementCatalog() ) );
		return panel;
	}

	@Override
	protected InspectorPanel createResponseInspector( GenericMockResponse response )
	{
		// The cast assumes every response of this virt is a JdbcMockResponse. inspectorFactory is
		// inherited from the base class.
		return inspectorFactory.createJdbcResponseInspector( ( JdbcMockResponse )response, true );
	}
}

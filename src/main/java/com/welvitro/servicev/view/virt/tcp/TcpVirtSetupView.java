/*
 * Builds the setup table of a TCP virt by filling the hooks of LocalVirtSetupView: the incoming
 * cell of each operation, the inspector a response opens in, and extra toolbar actions. Each
 * incoming cell shows a hex preview of the operation's request bytes and a link that opens a hex
 * editor on that same TcpMockOperation in the inspector host. The hooks cast what they are given
 * to the TCP model types, so every operation, response and mock service reaching them must be a
 * TCP one. They also use the inherited inspectorHost and inspectorFactory fields.
 */
package com.welvitro.servicev.view.virt.tcp;

import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.support.action.SoapUIActionRegistry;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.ready.license.action.BuyOrTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.servicev.core.model.editor.GlobalRoutingScriptGroovyEditorModel;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockOperation;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockResponse;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;
import com.welvitro.servicev.core.ui.TcpHexEditorOperationPanel;
import com.welvitro.servicev.core.ui.TcpVirtGuiUtils;
import com.welvitro.servicev.core.ui.editors.GroovyRoutingScriptEditorComponent;
import com.welvitro.servicev.core.virt.tcp.LocalTcpVirtItem;
import com.welvitro.servicev.model.VirtController;
import com.welvitro.servicev.view.ServiceVInspectorFactory;
import com.welvitro.servicev.view.SvpInspectorPanel;
import com.welvitro.servicev.view.virt.LocalVirtSetupView;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The setup table of a TCP virt: one row per request pattern with the start of its bytes (the
 * whole request opens in the hex editor), routing, dispatch and responses, each opening in the TCP
 * response inspector. "Delimiter" shows how the virt splits the incoming stream into requests;
 * "Global Routing Script" edits the virt's own routing script, which operations may use instead of
 * their request routing script.
 */
public class TcpVirtSetupView extends LocalVirtSetupView
{
	/**
	 * Number of leading bytes preview prints; each takes three characters ("XX "), so a full
	 * preview is 48 characters before the length.
	 */
	static final int PREVIEW_BYTES = 16;

	public TcpVirtSetupView( LocalTcpVirtItem item, VirtController controller, InspectorHost inspectorHost,
			ServiceVInspectorFactory inspectorFactory, SoapUIActionRegistry actionRegistry, LicenseManagerService licenseManager,
			BuyOrTrialAction buyOrTrialAction )
	{
		super( item, inspectorHost, inspectorFactory, licenseManager, buyOrTrialAction );
		// The table is built here, after the superclass constructor has returned, so the
		// overridden hooks below run on a fully constructed view.
		buildSetupView();
	}

	@Override
	protected JPanel buildIncomingPanel( MockOperation operation )
	{
		// Kept in a local so the link action and the inspector panel it opens both act on this
		// same operation.
		final TcpMockOperation request = ( TcpMockOperation )operation;
		// A single stretched column with wrap, so the preview label and the link button each take
		// a full-width row.
		JPanel panel = new JPanel( new MigLayout( "wrap, insets 8", "[grow, fill]" ) );
		// The preview is a fixed string taken when the panel is built, so edits made later in the
		// hex editor do not show here until the panel is built again.
		panel.add( new JLabel( preview( request.getBinaryData() ) ) );
		panel.add( ButtonFactory.createLinkButton( new AbstractAction( "Edit request" )
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				// Each click makes a new inspector panel, and its buildComponent creates the hex
				// editor for the captured request.
				inspectorHost.showInspector( new SvpInspectorPanel( "Request", request )
				{
					@Override
					protected JComponent buildComponent()
					{
						return TcpVirtGuiUtils.buildHexEditorPanel( request, true );
					}
				} );
			}
		} ) );
		return panel;
	}

	/**
	 * The first bytes in hex with the total length, e.g. "48 65 6C 6C 6F (5 bytes)"; longer data
	 * ends in "…".
	 */
	static String preview( byte[] data )
	{
		// Both a null array and a zero-length array give "(empty)".
		if( data == null || data.length == 0 )
			return "(empty)";
		StringBuilder text = new StringBuilder();
		// Prints at most PREVIEW_BYTES bytes; 20 bytes print the first 16, then "… (20 bytes)".
		// Formatting a negative byte with %02X adds 256, so (byte) -1 prints "FF".
		for( int i = 0; i < Math.min( PREVIEW_BYTES, data.length ); i++ )
			text.append( String.format( "%02X ", data[i] ) );
		if( data.length > PREVIEW_BYTES )
			text.append( "… " );
		// The singular form is used only for a length of one, e.g. {0x0A} gives "0A (1 byte)".
		return text.append( "(" ).append( data.length ).append( data.length == 1 ? " byte)" : " bytes)" ).toString();
	}

	@Override
	protected InspectorPanel createResponseInspector( GenericMockResponse response )
	{
		// The response must be a TcpMockResponse, or the cast throws ClassCastException.
		return inspectorFactory.createTcpResponseInspector( ( TcpMockResponse )response, true );
	}

	@Override
	protected List<Action> getToolbarActions()
	{
		// A new list with new action objects is built on each call.
		List<Action> actions = new ArrayList<>();
		actions.add( new AbstractAction( "Delimiter" )
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				// The delimiter inspector is created on each click for the virt as it is at that
				// moment.
				inspectorHost.showInspector( inspectorFactory.createTcpDelimiterInspector( getVirt(), true ) );
			}
		} );
		actions.add( new AbstractAction( "Global Routing Script" )
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				// The mock service is looked up at click time rather than when the view is built,
				// and it must be a TcpVirtMockService.
				TcpVirtMockService mockService = ( TcpVirtMockService )getVirt().getVirt().getGenericMockService();
				inspectorHost.showInspector( new SvpInspectorPanel( "Global Routing Script", mockService )
				{
					@Override
					protected JComponent buildComponent()
					{
						// The editor edits the service's global script through this model, with
						// the same help link as the operation's routing script editor.
						return new GroovyRoutingScriptEditorComponent( new GlobalRoutingScriptGroovyEditorModel( mockService ),
								TcpHexEditorOperationPanel.ROUTING_SCRIPT_HELP_URL, null );
					}
				} );
			}
		} );
		return actions;
	}
}

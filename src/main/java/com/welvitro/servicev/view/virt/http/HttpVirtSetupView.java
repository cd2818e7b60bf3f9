/*
 * Supplies the HTTP-specific parts of a setup view built by LocalVirtSetupView: the
 * incoming-request cell of each operation, the editor shown for a response and the toolbar
 * actions. The constructor stores item and actionRegistry before it calls buildSetupView, so any
 * of the overridden methods that the build reaches already sees them set. The REST and SOAP
 * response panel builders are created once per view and shared by every response inspector it
 * opens.
 */
package com.welvitro.servicev.view.virt.http;

import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockResponse;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockOperation;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockResponse;
import com.eviware.soapui.impl.wsdl.panels.teststeps.ProRestMockResponsePanelBuilder;
import com.eviware.soapui.impl.wsdl.panels.teststeps.ProWsdlMockResponsePanelBuilder;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockService;
import com.eviware.soapui.support.action.SoapUIActionRegistry;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.ready.license.action.BuyOrTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.virt.http.LocalHttpVirtItem;
import com.welvitro.servicev.model.VirtController;
import com.welvitro.servicev.view.ServiceVInspectorFactory;
import com.welvitro.servicev.view.SvpInspectorPanel;
import com.welvitro.servicev.view.virt.LocalVirtSetupView;

import java.awt.Component;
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
 * The setup table of a SOAP or REST virt: per operation its method and resource path (REST) or
 * SOAP operation, routing, dispatch and responses. A response opens in the REST or SOAP response
 * editor; "Add operation" runs the program's add-operation action on the virt.
 */
public class HttpVirtSetupView extends LocalVirtSetupView
{
	/**
	 * Looked up in the action registry on each press of "Add operation". A registered action that
	 * is not an AbstractToolBarAction, or no action at all, makes the press do nothing.
	 */
	public static final String ADD_OPERATION_ACTION_ID = "DynamicToolbarVirtOperationAction";

	private final LocalHttpVirtItem item;
	private final SoapUIActionRegistry actionRegistry;
	private final ProRestMockResponsePanelBuilder restResponseBuilder = new ProRestMockResponsePanelBuilder();
	private final ProWsdlMockResponsePanelBuilder wsdlResponseBuilder = new ProWsdlMockResponsePanelBuilder();

	public HttpVirtSetupView( LocalHttpVirtItem item, VirtController controller, LicenseManagerService licenseManager,
			BuyOrTrialAction buyOrTrialAction, InspectorHost inspectorHost, ServiceVInspectorFactory inspectorFactory,
			SoapUIActionRegistry actionRegistry, SvpEngine engine )
	{
		super( item, inspectorHost, inspectorFactory, licenseManager, buyOrTrialAction );
		this.item = item;
		this.actionRegistry = actionRegistry;
		// Must stay after the field assignments above, because the build may call back into the
		// overrides below, which read item and actionRegistry.
		buildSetupView();
	}

	@Override
	protected JPanel buildIncomingPanel( MockOperation operation )
	{
		// One column that grows to the panel's width, with every added label wrapped onto its own
		// line.
		JPanel panel = new JPanel( new MigLayout( "wrap, insets 8", "[grow, fill]" ) );
		// A REST action shows its method and resource path on one line: method GET and path
		// /customers/{id} give "GET /customers/{id}".
		if( operation instanceof RestMockAction )
		{
			RestMockAction action = ( RestMockAction )operation;
			panel.add( new JLabel( action.getMethod() + " " + action.getResourcePath() ) );
		}
		else if( operation instanceof WsdlMockOperation && ( ( WsdlMockOperation )operation ).getOperation() != null )
		{
			// A SOAP operation bound to a WSDL operation shows two lines: the operation name, then
			// its interface name.
			WsdlMockOperation soap = ( WsdlMockOperation )operation;
			panel.add( new JLabel( soap.getOperation().getName() ) );
			panel.add( new JLabel( soap.getInterface().getName() ) );
		}
		else
		{
			// Anything else lands here, including a WsdlMockOperation whose getOperation() is
			// null, and shows only the operation's own name.
			panel.add( new JLabel( operation.getName() ) );
		}
		return panel;
	}

	@Override
	protected InspectorPanel createResponseInspector( final GenericMockResponse response )
	{
		return new SvpInspectorPanel( "Response", response )
		{
			@Override
			protected JComponent buildComponent()
			{
				// Only two kinds of response are expected here. Anything that is not a
				// RestMockResponse is cast to WsdlMockResponse, and the built panel is then cast
				// to JComponent.
				Component editor = response instanceof RestMockResponse
						? restResponseBuilder.buildOverviewPanel( ( RestMockResponse )response )
						: wsdlResponseBuilder.buildOverviewPanel( ( WsdlMockResponse )response );
				return ( JComponent )editor;
			}
		};
	}

	/**
	 * "Add operation": the add-operation action of the ServiceV toolbar, run on this virt.
	 */
	@Override
	@SuppressWarnings( "unchecked" )
	protected List<Action> getToolbarActions()
	{
		// A new list is made on each call and holds the single "Add operation" action.
		List<Action> actions = new ArrayList<>();
		actions.add( new AbstractAction( "Add operation" )
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				// The found action gets the virt's mock service as its target, and null as its
				// second argument.
				Object action = actionRegistry.findAction( ADD_OPERATION_ACTION_ID );
				if( action instanceof AbstractToolBarAction )
					( ( AbstractToolBarAction<MockService> )action ).perform( ( MockService )item.getMockService(), null );
			}
		} );
		return actions;
	}
}

package com.welvitro.servicev.view.virt.jms;

import com.eviware.soapui.impl.wsdl.submit.transports.jms.JMSEndpoint;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.support.action.SoapUIActionRegistry;
import com.eviware.soapui.ui.InspectorHost;
import com.google.inject.Provider;
import com.welvitro.ready.license.action.BuyOrTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.ui.inspector.InspectorPanel;
import com.welvitro.servicev.action.jms.AddNewJmsRoute;
import com.welvitro.servicev.core.model.impl.JmsMockService;
import com.welvitro.servicev.core.model.impl.jms.JmsMockOperation;
import com.welvitro.servicev.core.model.impl.jms.JmsMockResponse;
import com.welvitro.servicev.core.virt.custom.LocalJmsVirtItem;
import com.welvitro.servicev.model.VirtController;
import com.welvitro.servicev.view.ServiceVInspectorFactory;
import com.welvitro.servicev.view.virt.LocalVirtSetupView;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The setup table of a JMS virt: one row per route with the destination it receives from (and
 * the destination it replies to), dispatch and responses; JMS routes have no routing. Dispatch is configured in the
 * JMS dispatch inspector; "Add route" adds a route receiving from a destination the user names.
 */
public class JmsVirtSetupView extends LocalVirtSetupView
{
	/**
	 * A route without a reply destination stores this in place of one.
	 */
	static final String NO_DESTINATION = "-";

	private final LocalJmsVirtItem item;
	private final Provider<AddNewJmsRoute> addNewJmsRouteProvider;

	public JmsVirtSetupView( LocalJmsVirtItem item, VirtController controller, InspectorHost inspectorHost,
			ServiceVInspectorFactory inspectorFactory, Provider<AddNewJmsRoute> addNewJmsRouteProvider,
			SoapUIActionRegistry actionRegistry, LicenseManagerService licenseManager, BuyOrTrialAction buyOrTrialAction )
	{
		super( item, inspectorHost, inspectorFactory, licenseManager, buyOrTrialAction );
		this.item = item;
		this.addNewJmsRouteProvider = addNewJmsRouteProvider;
		buildSetupView();
	}

	@Override
	protected JPanel buildIncomingPanel( MockOperation operation )
	{
		JPanel panel = new JPanel( new MigLayout( "wrap, insets 8", "[grow, fill]" ) );
		JMSEndpoint endpoint = ( ( JmsMockOperation )operation ).getEndpoint();
		if( endpoint == null )
		{
			panel.add( new JLabel( operation.getName() ) );
			return panel;
		}
		panel.add( new JLabel( describe( "Receive from", endpoint.getReceiveType(), endpoint.getReceive() ) ) );
		if( endpoint.getSend() != null && !NO_DESTINATION.equals( endpoint.getSend() ) )
			panel.add( new JLabel( describe( "Reply to", endpoint.getSendType(), endpoint.getSend() ) ) );
		if( endpoint.getSessionName() != null && !endpoint.getSessionName().isEmpty() )
			panel.add( new JLabel( "Session: " + endpoint.getSessionName() ) );
		return panel;
	}

	private static String describe( String what, JMSEndpoint.DestinationType type, String destination )
	{
		return what + " " + ( type == null ? "" : type.getReadableName().toLowerCase() + " " ) + destination;
	}

	/**
	 * A JMS route answers every message itself; it has no live service to route to.
	 */
	@Override
	protected boolean isRoutingSupported()
	{
		return false;
	}

	@Override
	protected InspectorPanel createDispatchInspector( MockOperation operation )
	{
		return inspectorFactory.createJmsVirtDispatchInspector( operation, getVirt() );
	}

	@Override
	protected InspectorPanel createResponseInspector( GenericMockResponse response )
	{
		return inspectorFactory.createJmsResponseInspector( ( JmsMockResponse )response );
	}

	@Override
	protected List<Action> getToolbarActions()
	{
		List<Action> actions = new ArrayList<>();
		actions.add( new AbstractAction( "Add route" )
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				addNewJmsRouteProvider.get().perform( ( JmsMockService )item.getMockService(), null );
			}
		} );
		return actions;
	}
}

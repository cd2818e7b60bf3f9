/*
 * Builds the inspector panels for virtual services: each create method wraps the given model
 * object in a new inspector and adds whatever shared collaborators that inspector needs. Guice
 * fills the injected fields after construction, while the license manager and the single
 * BuyOrTrialAction are set up during construction itself. As a result, every license-aware
 * inspector made by one factory instance shares those two objects. Dispatch inspectors instead
 * receive a StartTrialAction taken from the provider at the time of each call, and the item
 * inspector view and the message route inspector receive this factory itself.
 */
package com.welvitro.servicev.view;

import com.eviware.soapui.impl.rest.panels.discovery.DiscoveryInspectorFactoryImpl;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.iface.MessageContainer;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.ready.virt.VirtAssertable;
import com.eviware.soapui.ui.InspectorHost;
import com.google.inject.Inject;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.license.action.BuyOrTrialAction;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.servicev.controller.virt.RemoteServerControllerFactory;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockResponseView;
import com.welvitro.servicev.core.model.impl.jms.JmsMockResponse;
import com.welvitro.servicev.core.model.impl.tcp.TcpDataHolder;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockRequest;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockResponse;
import com.welvitro.servicev.core.model.jdbc.JdbcMockRequestView;
import com.welvitro.servicev.core.virt.RemoteVirtItem;
import com.welvitro.servicev.provider.LocalVirtResourcesProvider;
import com.welvitro.servicev.provider.RemoteVirtResourcesProvider;
import com.welvitro.servicev.view.virt.VirtAssertionsInspector;
import com.welvitro.servicev.view.virt.inspectors.JmsResponseInspector;
import com.welvitro.servicev.view.virt.inspectors.JmsVirtDispatchInspector;
import com.welvitro.servicev.view.virt.inspectors.MessageRouteTransactionInspector;
import com.welvitro.servicev.view.virt.inspectors.RouteScriptInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtAssertionInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtAssertionResultsInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtDataSourceInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtDetailsInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtDispatchInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtItemInspectorView;
import com.welvitro.servicev.view.virt.inspectors.VirtOperationInspector;
import com.welvitro.servicev.view.virt.inspectors.VirtTagsInspector;
import com.welvitro.servicev.view.virt.inspectors.jdbc.JdbcRequestInspector;
import com.welvitro.servicev.view.virt.inspectors.jdbc.JdbcResponseInspector;
import com.welvitro.servicev.view.virt.inspectors.tcp.TcpRemoteTransactionItemInspector;
import com.welvitro.servicev.view.virt.inspectors.tcp.TcpRequestInspector;
import com.welvitro.servicev.view.virt.inspectors.tcp.TcpResponseInspector;
import com.welvitro.servicev.view.virt.inspectors.tcp.TcpVirtDelimiterInspector;

import java.util.Set;
import java.util.concurrent.Executor;

import jakarta.inject.Named;
import jakarta.inject.Provider;

public class ServiceInspectorFactoryImpl extends DiscoveryInspectorFactoryImpl implements ServiceVInspectorFactory {

	/**
	 * Resolved lazily: get() is called inside each dispatch-inspector method, not at injection
	 * time, so the binding's scope decides whether those inspectors share one StartTrialAction.
	 */
	@Inject
	Provider<StartTrialAction> trialActionProvider;

	/**
	 * The one injected host is passed to the route-script inspector and the item inspector view.
	 */
	@Inject
	InspectorHost inspectorHost;

	/**
	 * Guice treats jakarta.inject.Named and com.google.inject.name.Named as the same key, so this
	 * resolves to the same "long_task_executor" binding that SvpViewFactoryImpl injects. The name
	 * must match the binding exactly.
	 */
	@Inject
	@Named("long_task_executor")
	Executor executor;

	@Inject
	SvpViewFactory viewFactory;

	/**
	 * Passed whole to VirtDetailsInspector together with the local set; neither set is filtered
	 * here.
	 */
	@Inject
	Set<RemoteVirtResourcesProvider> remoteResourcesProviders;

	@Inject
	Set<LocalVirtResourcesProvider> localResourcesProviders;

	/**
	 * Used only by createVirtTagsInspector.
	 */
	@Inject
	RemoteServerControllerFactory remoteServerControllerFactory;

	/**
	 * Looked up in the constructor rather than injected, because field injection has not happened
	 * yet while the constructor runs. It is assigned once and never replaced.
	 */
	private LicenseManagerService licenseManager;

	public ServiceInspectorFactoryImpl() {
		// The cast requires the static factory's instance to implement LicenseService; otherwise
		// construction fails with a ClassCastException.
		licenseManager = ((LicenseService) LicenseManagerServiceFactory.getInstance()).getLicenseManager(LicensedModule.ServiceV);
	}

	/**
	 * Although declared after the constructor, this initializer runs before the constructor body.
	 * The same action goes to the operation, assertion and assertion-results inspectors.
	 */
	BuyOrTrialAction buyOrTrialAction = new BuyOrTrialAction(LicensedModule.ServiceV);

	@Override
	public VirtOperationInspector createVirtOperationInspector(MockOperation operation) {
		// Licensed inspector: receives the module license manager and the shared buy-or-trial
		// action.
		return new VirtOperationInspector(operation, licenseManager, buyOrTrialAction);
	}

	@Override
	public JmsResponseInspector createJmsResponseInspector(JmsMockResponse response) {
		return new JmsResponseInspector(response);
	}

	@Override
	public JdbcRequestInspector createJdbcRequestInspector(JdbcMockRequestView mockRequest) {
		return new JdbcRequestInspector(mockRequest);
	}

	@Override
	public JdbcResponseInspector createJdbcResponseInspector(JdbcMockResponseView mockResponse, boolean showLabels) {

		return new JdbcResponseInspector(mockResponse, showLabels);
	}

	@Override
	public TcpRequestInspector createTcpRequestInspector(TcpMockRequest tcpMockRequest, boolean showDescription) {
		return new TcpRequestInspector(tcpMockRequest, showDescription);
	}

	@Override
	public TcpResponseInspector createTcpResponseInspector(TcpMockResponse tcpMockResponse, boolean showDescription) {
		return new TcpResponseInspector(tcpMockResponse, showDescription);
	}

	@Override
	public TcpRemoteTransactionItemInspector createRemoteTransactionLogTcpInspector(TcpDataHolder holder, boolean isResponse) {
		return new TcpRemoteTransactionItemInspector(holder, isResponse);
	}

	@Override
	public VirtDispatchInspector createVirtDispatchInspector(MockOperation model, VirtItem item) {
		// Each call fetches a StartTrialAction from the provider instead of using the shared
		// BuyOrTrialAction that the licensed inspectors get.
		return new VirtDispatchInspector(model, item, trialActionProvider.get());
	}

	@Override
	public VirtDispatchInspector createJmsVirtDispatchInspector(MockOperation model, VirtItem item) {
		// Takes the same arguments as createVirtDispatchInspector but builds the JMS subtype,
		// returned under the general VirtDispatchInspector type.
		return new JmsVirtDispatchInspector(model, item, trialActionProvider.get());
	}

	@Override
	public RouteScriptInspector createRouteScriptInspector(MockOperation model) {
		return new RouteScriptInspector(model, inspectorHost);
	}


	@Override
	public VirtItemInspectorView createVirtItemInspectorView( VirtItem item ) {
		// Hands this factory to the view, so the view holds a reference to every create method
		// here.
		return new VirtItemInspectorView( this, inspectorHost, item );
	}

	@Override
	public VirtAssertionResultsInspector createVirtAssertionResultsInspector(VirtItem item) {
		// Needs the long-task executor and the view factory in addition to the license manager and
		// buy-or-trial pair.
		return new VirtAssertionResultsInspector(executor, licenseManager, item, buyOrTrialAction, viewFactory);
	}

	@Override
	public VirtAssertionsInspector createVirtAssertionsInspector(VirtAssertable model) {
		return new VirtAssertionsInspector(licenseManager, model, buyOrTrialAction);
	}

	@Override
	public VirtAssertionInspector createVirtAssertionInspector(MockResult model) {
		return new VirtAssertionInspector(model);

	}

	@Override
	public VirtDataSourceInspector createVirtDataSourceInspector(VirtItem item) {
		return new VirtDataSourceInspector(item);
	}

	@Override
	public MessageRouteTransactionInspector createMessageRouteInspectorPanel(MessageContainer model, boolean initiallyResponse) {
		// The initiallyResponse flag is passed through unchanged, and this factory is handed on as
		// the inspector's third argument.
		return new MessageRouteTransactionInspector(model, initiallyResponse, this);
	}

	@Override
	public VirtDetailsInspector createVirtDetailsInspector(VirtItem item) {
		// Receives both the remote and the local resource provider sets.
		return new VirtDetailsInspector(item, remoteResourcesProviders, localResourcesProviders);
	}

	@Override
	public VirtTagsInspector createVirtTagsInspector(RemoteVirtItem item, WsdlProjectPro project) {
		// Gets the executor and the remote server controller factory as well as the view factory;
		// the project comes from the caller.
		return new VirtTagsInspector(item, project, executor, remoteServerControllerFactory, viewFactory);
	}

	@Override
	public TcpVirtDelimiterInspector createTcpDelimiterInspector(VirtItem item, boolean showDescription) {
		// Works on the whole VirtItem, unlike the TCP request and response inspectors, which each
		// take a single mock message.
		return new TcpVirtDelimiterInspector(item, (showDescription));
	}
}

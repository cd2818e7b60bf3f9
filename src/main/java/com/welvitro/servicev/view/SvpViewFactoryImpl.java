/*
 * Builds the views, desktop panels, mini-virt tiles and log panels for virtual services; each
 * create method constructs one object from its arguments plus injected collaborators. Many of
 * these views receive this factory itself, and the injected inspector factory is handed on to
 * setup views, mini-virts, the table view and discovery. The event bus and workspace are read from
 * static accessors at each call instead of being injected. The license manager and one
 * BuyOrTrialAction are created with the factory and reused by every license-aware view it builds.
 */
package com.welvitro.servicev.view;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.panels.teststeps.ProRestMockResponsePanelBuilder;
import com.eviware.soapui.impl.wsdl.panels.teststeps.ProWsdlMockResponsePanelBuilder;
import com.eviware.soapui.plugins.PluginManager;
import com.eviware.soapui.ready.virt.constraints.VirtConstraints;
import com.eviware.soapui.support.action.SoapUIActionRegistry;
import com.eviware.soapui.ui.InspectorHost;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.impl.discovery.DiscoveryView;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.license.action.BuyOrTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.servicev.action.SvpModuleActionListBuilder;
import com.welvitro.servicev.action.jms.AddNewJmsRoute;
import com.welvitro.servicev.controller.virt.RemoteServerController;
import com.welvitro.servicev.controller.virt.VirtControllerFactory;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.model.AssertionSummaryContainer;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.virt.AbstractVirtItem;
import com.welvitro.servicev.core.virt.LocalVirtItem;
import com.welvitro.servicev.core.virt.RemoteVirtItem;
import com.welvitro.servicev.core.virt.VirtServerItem;
import com.welvitro.servicev.model.virt.VirtType;
import com.welvitro.servicev.core.virt.custom.LocalJmsVirtItem;
import com.welvitro.servicev.core.virt.http.LocalHttpVirtItem;
import com.welvitro.servicev.core.virt.jdbc.LocalJdbcVirtItem;
import com.welvitro.servicev.core.virt.tcp.LocalTcpVirtItem;
import com.welvitro.servicev.model.VirtController;
import com.welvitro.servicev.model.discovery.VirtualServicesDiscoveryProvider;
import com.welvitro.servicev.provider.LocalVirtResourcesProvider;
import com.welvitro.servicev.provider.RemoteVirtResourcesProvider;
import com.welvitro.servicev.server.VirtServerDiscoverer;
import com.welvitro.servicev.server.proxy.SvpServerProxy;
import com.welvitro.servicev.utils.VirtSelectionModel;
import com.welvitro.servicev.view.virt.NewVirtView;
import com.welvitro.servicev.view.virt.ProjectVirtsView;
import com.welvitro.servicev.view.virt.Target;
import com.welvitro.servicev.view.virt.VirtHeaderValidatorView;
import com.welvitro.servicev.view.virt.VirtItemView;
import com.welvitro.servicev.view.virt.VirtMetricsView;
import com.welvitro.servicev.view.virt.VirtServerActivityLogView;
import com.welvitro.servicev.view.virt.VirtServerTagsManagerPanel;
import com.welvitro.servicev.view.virt.VirtTableView;
import com.welvitro.servicev.view.virt.VirtTileView;
import com.welvitro.servicev.view.virt.behavior.JmsVirtBehaviorView;
import com.welvitro.servicev.view.virt.behavior.VirtBehaviorView;
import com.welvitro.servicev.view.virt.datasource.VirtDataSourceCollectionView;
import com.welvitro.servicev.view.virt.http.HttpVirtSetupView;
import com.welvitro.servicev.view.virt.http.HttpVirtViewNorthPanelComponent;
import com.welvitro.servicev.view.virt.http.VirtPortPanel;
import com.welvitro.servicev.view.virt.http.desktop.LocalHttpVirtDesktopPanel;
import com.welvitro.servicev.view.virt.inspectors.VirtAssertionResultSummaryView;
import com.welvitro.servicev.view.virt.jdbc.JdbcVirtSetupView;
import com.welvitro.servicev.view.virt.jdbc.LocalJdbcVirtDesktopPanel;
import com.welvitro.servicev.view.virt.jms.CustomMiniVirtSouthPanel;
import com.welvitro.servicev.view.virt.jms.JmsVirtSetupView;
import com.welvitro.servicev.view.virt.jms.desktop.LocalJmsVirtDesktopPanel;
import com.welvitro.servicev.view.virt.log.virtserver.table.VirtServerTransactionLogTableView;
import com.welvitro.servicev.view.virt.log.VirtServerTransactionLogView;
import com.welvitro.servicev.view.virt.log.VirtTransactionLogAdaptor;
import com.welvitro.servicev.view.virt.log.table.VirtTransactionLogTableView;
import com.welvitro.servicev.view.virt.log.VirtTransactionLogView;
import com.welvitro.servicev.view.virt.model.LocalMiniVirt;
import com.welvitro.servicev.view.virt.model.RemoteMiniVirt;
import com.welvitro.servicev.view.virt.server.VirtServerArea;
import com.welvitro.servicev.view.virt.server.VirtServerView;
import com.welvitro.servicev.view.virt.tcp.LocalTcpVirtDesktopPanel;
import com.welvitro.servicev.view.virt.tcp.TcpVirtSetupView;

import java.util.Set;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

/**
 * Singleton scope means one instance per injector, so the license manager, the buy-or-trial action
 * and all injected collaborators below are shared by every view built through it.
 */
@Singleton
public class SvpViewFactoryImpl implements SvpViewFactory {

	@Inject
	ServiceVInspectorFactory inspectorFactory;

	@Inject
	SoapUIVirtFactory virtFactory;

	@Inject
	VirtControllerFactory virtControllerFactory;

	/**
	 * A Provider rather than an AddNewJmsRoute instance; only the JMS setup view receives it, and
	 * instances are produced only when get() is called.
	 */
	@Inject
	Provider<AddNewJmsRoute> addNewJmsRouteProvider;

	@Inject
	SoapUIActionRegistry actionRegistry;

	/**
	 * Instance initializer that runs before the constructor body despite its position. The same
	 * action goes to each licensed setup view, VirtItemView, VirtServerArea and NewVirtView.
	 */
	BuyOrTrialAction buyOrTrialAction = new BuyOrTrialAction(LicensedModule.ServiceV);

	@Inject
	InspectorHost inspectorHost;

	@Inject
	SvpEngine engine;

	@Inject
	Set<LocalVirtResourcesProvider> localResourcesProviders;

	@Inject
	Set<RemoteVirtResourcesProvider> remoteResourcesProviders;

	@Inject
	VirtServerDiscoverer serverDiscoverer;

	/**
	 * Background executor passed on to the server area, server view, tags manager, log, metrics,
	 * tile and table views; no create method here runs work on it directly.
	 */
	@Inject
	@Named("long_task_executor")
	Executor executor;

	@Inject
	SvpModuleActionListBuilder actionListBuilder;

	@Inject
	PluginManager pluginManager;

	/**
	 * Assigned once in the constructor and never reassigned; the JMS, JDBC, TCP and HTTP setup
	 * views and VirtServerArea receive it.
	 */
	private LicenseManagerService svpModuleLicenseManagerService;

	public SvpViewFactoryImpl() {
		// Uses the static license factory because injected fields are still null while the
		// constructor runs; the cast fails with a ClassCastException if that instance is not a
		// LicenseService.
		svpModuleLicenseManagerService = ((LicenseService) LicenseManagerServiceFactory.getInstance()).getLicenseManager(LicensedModule.ServiceV);
	}

	@Override
	public ProjectVirtsView createProjectVirtsView(WsdlProjectPro project) {
		return new ProjectVirtsView(this, virtFactory, project);
	}

	@Override
	public LocalJmsVirtDesktopPanel createLocalJmsVirtDesktopPanel(LocalJmsVirtItem virt) {
		// The JMS, JDBC and TCP desktop panels take the controller factory, the virt and this
		// factory in that order; the HTTP panel below takes the factory before the virt.
		return new LocalJmsVirtDesktopPanel(virtControllerFactory, virt, this);
	}

	@Override
	public LocalJdbcVirtDesktopPanel createLocalJdbcVirtDesktopPanel(LocalJdbcVirtItem virt) {
		return new LocalJdbcVirtDesktopPanel(virtControllerFactory, virt, this);
	}

	@Override
	public LocalTcpVirtDesktopPanel createLocalTcpVirtDesktopPanel(LocalTcpVirtItem virt) {
		return new LocalTcpVirtDesktopPanel(virtControllerFactory, virt, this);
	}

	@Override
	public JmsVirtSetupView createJmsVirtSetupView(LocalJmsVirtItem item, VirtController controller) {
		// Of the setup views, only the JMS one gets the AddNewJmsRoute provider, and it is the one
		// that does not receive the engine.
		return new JmsVirtSetupView(item, controller, inspectorHost, inspectorFactory, addNewJmsRouteProvider, actionRegistry, svpModuleLicenseManagerService, buyOrTrialAction);
	}

	@Override
	public JdbcVirtSetupView createJdbcVirtSetupView(LocalJdbcVirtItem item, VirtController controller) {
		// Fresh REST and WSDL mock response panel builders are created on each call, so no two
		// JDBC setup views share a builder.
		return new JdbcVirtSetupView(item, controller, svpModuleLicenseManagerService, buyOrTrialAction, inspectorHost, new ProRestMockResponsePanelBuilder(), new ProWsdlMockResponsePanelBuilder(), inspectorFactory, actionRegistry, engine);
	}

	@Override
	public TcpVirtSetupView createTcpVirtSetupView(LocalTcpVirtItem item, VirtController controller) {
		// Same license pair and inspector collaborators as the JMS setup view, without the route
		// provider.
		return new TcpVirtSetupView(item, controller, inspectorHost, inspectorFactory, actionRegistry, svpModuleLicenseManagerService, buyOrTrialAction);
	}

	@Override
	public LocalHttpVirtDesktopPanel createHttpLocalVirtDesktopPanel(LocalHttpVirtItem http) {
		return new LocalHttpVirtDesktopPanel(virtControllerFactory, this, http);
	}

	@Override
	public VirtItemView createVirtItemView(AbstractVirtItem virt, VirtController controller) {
		// EventBus.getEventBus() is read at call time rather than held in a field.
		return new VirtItemView(actionRegistry, this, virt, controller, buyOrTrialAction, localResourcesProviders, EventBus.getEventBus());
	}

	@Override
	public VirtServerArea createVirtServerArea(WsdlProjectPro project, VirtSelectionModel selectionModel) {
		// Receives the largest set of collaborators here, including the server discoverer, the
		// executor, the local resource providers and the license pair.
		return new VirtServerArea(project, selectionModel, serverDiscoverer, virtFactory, this, executor, localResourcesProviders, EventBus.getEventBus(), svpModuleLicenseManagerService, buyOrTrialAction);
	}

	@Override
	public HttpVirtSetupView createHttpVirtSetupView(LocalHttpVirtItem item, VirtController controller) {
		// Unlike the JDBC setup view, no panel builders are created here; the engine is still
		// passed.
		return new HttpVirtSetupView(item, controller, svpModuleLicenseManagerService, buyOrTrialAction, inspectorHost, inspectorFactory, actionRegistry, engine);
	}

	@Override
	public VirtHeaderValidatorView createVirtHeaderValidatorView(LocalHttpVirtItem localHttpVirtItem) {
		return new VirtHeaderValidatorView(localHttpVirtItem);
	}

	@Override
	public VirtTransactionLogView createVirtTransactionLogView(VirtItem virtItem, VirtTransactionLogAdaptor adaptor) {
		// The list and table forms of the transaction log take identical arguments in the same
		// order.
		return new VirtTransactionLogView(inspectorHost, engine, virtItem, adaptor);
	}

	@Override
	public VirtTransactionLogTableView createVirtTransactionLogTableView(VirtItem virtItem, VirtTransactionLogAdaptor adaptor) {
		return new VirtTransactionLogTableView(inspectorHost, engine, virtItem, adaptor);
	}

	@Override
	public VirtBehaviorView createVirtBehaviorView(VirtConstraints virtConstraints) {
		return new VirtBehaviorView(virtConstraints);
	}

	@Override
	public JmsVirtBehaviorView createJmsVirtBehaviorView(VirtConstraints virtConstraints) {
		return new JmsVirtBehaviorView(virtConstraints);
	}

	@Override
	public VirtDataSourceCollectionView createVirtDataSourceCollectionView(AbstractVirtItem virt) {
		return new VirtDataSourceCollectionView(virt);
	}

	@Override
	public LocalMiniVirt createLocalMiniVirt(LocalVirtItem virt, VirtSelectionModel selectionModel) {
		// Local mini-virts get the local resource providers and the action list builder; the
		// remote variant below gets neither.
		return new LocalMiniVirt(virtControllerFactory, inspectorHost, localResourcesProviders, virt, selectionModel, actionListBuilder, this, inspectorFactory);
	}

	@Override
	public RemoteMiniVirt createRemoteMiniVirt(RemoteVirtItem virt, RemoteServerController remoteServerController, VirtSelectionModel selectionModel) {
		// The workspace comes from ApplicationEnvironment at call time, and the remote resource
		// providers replace the local set.
		return new RemoteMiniVirt(virtControllerFactory, EventBus.getEventBus(), inspectorHost, remoteResourcesProviders, virt, remoteServerController, selectionModel, this, ApplicationEnvironment.getWorkspace(), inspectorFactory);
	}

	@Override
	public VirtServerTagsManagerPanel createTagsManagerPanel(RemoteServerController remoteServerController) {
		// The caller supplies the server controller; the executor and event bus come from this
		// factory.
		return new VirtServerTagsManagerPanel(executor, remoteServerController, EventBus.getEventBus());
	}

	@Override
	public NewVirtView createNewVirtView(WsdlProjectPro project) {
		// Receives the plugin manager, which no other view built here is given.
		return new NewVirtView(project, pluginManager, localResourcesProviders, buyOrTrialAction);
	}

	@Override
	public VirtServerView createVirtServerView(VirtServerItem virtServerItem, WsdlProjectPro project, RemoteServerController controller) {
		return new VirtServerView(executor, virtFactory, this, virtServerItem, project, controller);
	}

	@Override
	public VirtServerTransactionLogView createVirtServerTransactionLogView(SvpServerProxy serverProxy, Set<LocalVirtResourcesProvider> localVirtResourcesProviders) {
		// Unlike most methods here, the provider set comes from the caller instead of the injected
		// localResourcesProviders field; the table form below does the same.
		return new VirtServerTransactionLogView(inspectorHost, executor, serverProxy, localVirtResourcesProviders);
	}

	@Override
	public VirtServerTransactionLogTableView createVirtServerTransactionLogTableView(SvpServerProxy serverProxy, Set<LocalVirtResourcesProvider> localVirtResourcesProviders) {
		return new VirtServerTransactionLogTableView(inspectorHost, executor, serverProxy, localVirtResourcesProviders);
	}

	@Override
	public DiscoveryView createDiscoveryView(WsdlProjectPro project, @Nullable VirtType virtType) {
		// virtType may be null, as the annotation allows, and is passed to the discovery provider
		// unchanged. The view itself is built with null as its second argument.
		VirtualServicesDiscoveryProvider provider = new VirtualServicesDiscoveryProvider(project, inspectorFactory, virtType);
		return new DiscoveryView(provider, null);
	}

	@Override
	public VirtTileView createVirtTileView(SoapUIVirtFactory virtFactory, Target target, WsdlProjectPro project,
			RemoteServerController remoteServerController, VirtServerItem virtServer) {
		// The virtFactory parameter shadows the injected field: this.virtFactory, the injected
		// one, goes in the second slot and the caller's parameter goes after inspectorHost.
		// Dropping the this. prefix would put the caller's factory in both slots.
		return new VirtTileView(executor, this.virtFactory, this, EventBus.getEventBus(),
				inspectorHost, virtFactory, target, project, remoteServerController, virtServer);
	}

	@Override
	public VirtTableView createVirtTableView(SoapUIVirtFactory virtFactory, Target target, WsdlProjectPro project,
			RemoteServerController remoteServerController, VirtServerItem virtServer) {
		// Same shadowing as the tile view; the table view additionally receives the virt
		// controller factory and the inspector factory.
		return new VirtTableView(executor, this.virtFactory, virtControllerFactory, this, EventBus.getEventBus(),
				inspectorHost, inspectorFactory, virtFactory, target, project, remoteServerController, virtServer);
	}

	@Override
	public VirtServerActivityLogView createVirtServerActivityLogView(SvpServerProxy serverProxy) {
		// The activity log and metrics views need only the server proxy and the executor.
		return new VirtServerActivityLogView(serverProxy, executor);
	};

	@Override
	public VirtMetricsView createVirtMetricsView(SvpServerProxy serverProxy) {
		return new VirtMetricsView(serverProxy, executor);
	};

	@Override
	public HttpVirtViewNorthPanelComponent createHttpVirtViewNorthPanelComponent(LocalHttpVirtItem virt) {
		return new HttpVirtViewNorthPanelComponent(virt);
	}

	@Override
	public VirtAssertionResultSummaryView createVirtAssertionResultSummaryView(AssertionSummaryContainer summaryContainer,
			VirtItem item) {
		// The local resource providers come from the injected set, not from the caller.
		return new VirtAssertionResultSummaryView(summaryContainer, item, localResourcesProviders);

	}

	@Override
	public VirtPortPanel createVirtPortPanel( VirtItem virt ) {
		return new VirtPortPanel( virt );
	}

	@Override
	public CustomMiniVirtSouthPanel createCustomMiniVirtSouthPanel( VirtItem virt, String background ) {
		// The background string is passed through unchanged; this method does not check it.
		return new CustomMiniVirtSouthPanel( virt, background );
	}
}

/*
 * Declares one creator per view of the virtualization module, each given the models and
 * collaborators the view works with. Per-protocol desktop panels and setup views take the matching
 * local item type: LocalJmsVirtItem, LocalJdbcVirtItem, LocalTcpVirtItem or LocalHttpVirtItem.
 * Views that take part in selecting virts receive a VirtSelectionModel from the caller, so a
 * server area and the mini virts built for it can be given one model.
 */
package com.welvitro.servicev.view;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.ready.virt.constraints.VirtConstraints;
import com.welvitro.ready.impl.discovery.DiscoveryView;
import com.welvitro.servicev.controller.virt.RemoteServerController;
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
import com.welvitro.servicev.provider.LocalVirtResourcesProvider;
import java.util.Set;
import javax.annotation.Nullable;

/**
 * Makes the views of the virtualization module: the project's virts, each kind of virt's editor
 * and desktop panel, the VirtServer views and the transaction logs.
 */
public interface SvpViewFactory {

	/**
	 * Keyed by the project alone, like createNewVirtView.
	 */
	ProjectVirtsView createProjectVirtsView(WsdlProjectPro project);

	/**
	 * The desktop panels take only the protocol's local item; the setup views below also take the
	 * VirtController that acts on it.
	 */
	LocalJmsVirtDesktopPanel createLocalJmsVirtDesktopPanel(LocalJmsVirtItem virt);

	LocalJdbcVirtDesktopPanel createLocalJdbcVirtDesktopPanel(LocalJdbcVirtItem virt);

	LocalTcpVirtDesktopPanel createLocalTcpVirtDesktopPanel(LocalTcpVirtItem virt);

	JmsVirtSetupView createJmsVirtSetupView(LocalJmsVirtItem item, VirtController controller);

	JdbcVirtSetupView createJdbcVirtSetupView(LocalJdbcVirtItem item, VirtController controller);

	TcpVirtSetupView createTcpVirtSetupView(LocalTcpVirtItem item, VirtController controller);

	LocalHttpVirtDesktopPanel createHttpLocalVirtDesktopPanel(LocalHttpVirtItem http);

	/**
	 * Takes the abstract item type, so this one creator serves virts of any protocol.
	 */
	VirtItemView createVirtItemView(AbstractVirtItem virt, VirtController controller);

	/**
	 * The selection model is passed in rather than created, so the caller decides which views
	 * share it.
	 */
	VirtServerArea createVirtServerArea(WsdlProjectPro project, VirtSelectionModel selectionModel);

	HttpVirtSetupView createHttpVirtSetupView(LocalHttpVirtItem item, VirtController controller);

	/**
	 * Header validation is offered only for a local HTTP virt.
	 */
	VirtHeaderValidatorView createVirtHeaderValidatorView(LocalHttpVirtItem localHttpVirtItem);

	/**
	 * The two item log views take the same VirtItem and adaptor pair; the VirtServer logs below
	 * take a server proxy and the local resource providers instead.
	 */
	VirtTransactionLogView createVirtTransactionLogView(VirtItem virtItem, VirtTransactionLogAdaptor adaptor);

	VirtTransactionLogTableView createVirtTransactionLogTableView(VirtItem virtItem, VirtTransactionLogAdaptor adaptor);

	/**
	 * Both behavior views take only the constraints, not the virt they belong to.
	 */
	VirtBehaviorView createVirtBehaviorView(VirtConstraints virtConstraints);

	JmsVirtBehaviorView createJmsVirtBehaviorView(VirtConstraints virtConstraints);

	VirtDataSourceCollectionView createVirtDataSourceCollectionView(AbstractVirtItem virt);

	/**
	 * The local mini virt needs only its item and the selection; the remote one also needs the
	 * controller of its VirtServer.
	 */
	LocalMiniVirt createLocalMiniVirt(LocalVirtItem virt, VirtSelectionModel selectionModel);

	RemoteMiniVirt createRemoteMiniVirt(RemoteVirtItem virt, RemoteServerController remoteServerController, VirtSelectionModel selectionModel);

	/**
	 * The tags manager takes the server controller alone, with no project or item.
	 */
	VirtServerTagsManagerPanel createTagsManagerPanel(RemoteServerController remoteServerController);

	NewVirtView createNewVirtView(WsdlProjectPro project);

	/**
	 * Needs the server item, the project and the controller together.
	 */
	VirtServerView createVirtServerView(VirtServerItem virtServerItem, WsdlProjectPro project, RemoteServerController controller);

	/**
	 * Both VirtServer log views take identical arguments.
	 */
	VirtServerTransactionLogView createVirtServerTransactionLogView(SvpServerProxy serverProxy, Set<LocalVirtResourcesProvider> localVirtResourcesProviders);

	VirtServerTransactionLogTableView createVirtServerTransactionLogTableView(SvpServerProxy serverProxy, Set<LocalVirtResourcesProvider> localVirtResourcesProviders);

	/**
	 * virtType may be null; the project is always required.
	 */
	DiscoveryView createDiscoveryView(WsdlProjectPro project, @Nullable VirtType virtType);

	/**
	 * The tile and table views take identical arguments, so a caller can build either one for the
	 * same target, project and server.
	 */
	VirtTileView createVirtTileView(SoapUIVirtFactory virtFactory, Target target, WsdlProjectPro project, RemoteServerController remoteServerController, VirtServerItem virtServer);

	VirtTableView createVirtTableView(SoapUIVirtFactory virtFactory, Target target, WsdlProjectPro project, RemoteServerController remoteServerController, VirtServerItem virtServer);

	/**
	 * The activity log and the metrics view take only the server proxy.
	 */
	VirtServerActivityLogView createVirtServerActivityLogView(SvpServerProxy serverProxy);

	VirtMetricsView createVirtMetricsView(SvpServerProxy serverProxy);

	HttpVirtViewNorthPanelComponent createHttpVirtViewNorthPanelComponent(LocalHttpVirtItem virt);

	VirtAssertionResultSummaryView createVirtAssertionResultSummaryView(AssertionSummaryContainer summaryContainer, VirtItem item);

	/**
	 * The port panel and the south panel take any VirtItem; the south panel also takes a
	 * background string.
	 */
	VirtPortPanel createVirtPortPanel( VirtItem virt );

	CustomMiniVirtSouthPanel createCustomMiniVirtSouthPanel( VirtItem virt, String background );

}

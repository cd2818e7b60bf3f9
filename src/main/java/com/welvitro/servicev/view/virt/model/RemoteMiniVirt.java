package com.welvitro.servicev.view.virt.model;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.controller.virt.RemoteServerController;
import com.welvitro.servicev.controller.virt.VirtControllerFactory;
import com.welvitro.servicev.core.virt.RemoteVirtItem;
import com.welvitro.servicev.event.HttpRemoteVirtSelectedMessage;
import com.welvitro.servicev.event.RemoteVirtStartMessage;
import com.welvitro.servicev.event.RemoteVirtStopMessage;
import com.welvitro.servicev.provider.RemoteVirtResourcesProvider;
import com.welvitro.servicev.utils.VirtSelectionModel;
import com.welvitro.servicev.view.ServiceVInspectorFactory;
import com.welvitro.servicev.view.SvpViewFactory;

import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A virt deployed on a VirtServer as a tile. It starts and stops on its server, and says so on the
 * bus so the toolbar and the server's views follow. Selecting a deployment whose kind the desktop
 * has log parts for also selects it in the server's transaction log. Its menu (and a double click)
 * opens its tags, edited against the workspace's project that holds the same virt.
 */
public class RemoteMiniVirt extends AbstractMiniVirt {

    static final String BACKGROUND = "#EEF4FB";

    private final RemoteVirtItem remoteItem;
    private final ReadyApiEventBus eventBus;
    private final Set<RemoteVirtResourcesProvider> resourcesProviders;
    private final Workspace workspace;

    public RemoteMiniVirt(VirtControllerFactory controllerFactory, ReadyApiEventBus eventBus, InspectorHost inspectorHost,
            Set<RemoteVirtResourcesProvider> resourcesProviders, RemoteVirtItem item, RemoteServerController serverController,
            VirtSelectionModel selectionModel, SvpViewFactory viewFactory, Workspace workspace, ServiceVInspectorFactory inspectorFactory) {
        super(item, controllerFactory.createController(item, serverController), selectionModel, inspectorHost, inspectorFactory);
        this.remoteItem = item;
        this.eventBus = eventBus;
        this.resourcesProviders = resourcesProviders;
        this.workspace = workspace;
        init(viewFactory.createCustomMiniVirtSouthPanel(item, BACKGROUND));
    }

    @Override
    public RemoteVirtItem getVirtItem() {
        return remoteItem;
    }

    @Override
    public void click(boolean toggle) {
        super.click(toggle);
        if (resourcesProviders.stream().anyMatch(provider -> provider.canHandle(remoteItem.getState()))) {
            eventBus.post(new HttpRemoteVirtSelectedMessage(remoteItem));
        }
    }

    @Override
    public void toggleRunning() {
        boolean start = !remoteItem.isRunning();
        super.toggleRunning();
        eventBus.post(start ? new RemoteVirtStartMessage(remoteItem) : new RemoteVirtStopMessage(remoteItem));
    }

    @Override
    protected JPopupMenu createPopup() {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem tags = new JMenuItem("Tags...");
        tags.addActionListener(e -> open());
        menu.add(tags);
        return menu;
    }

    @Override
    protected void open() {
        inspectorHost.showInspector(inspectorFactory.createVirtTagsInspector(remoteItem, getProject()));
    }

    /**
     * The project of the workspace holding the virt this deployment was made from (a virt keeps
     * its mock service's id); null when none does.
     */
    WsdlProjectPro getProject() {
        if (workspace == null) {
            return null;
        }
        for (Project project : workspace.getProjectList()) {
            if (project instanceof WsdlProjectPro pro && pro.getAllMockServices().containsKey(remoteItem.getVirtID())) {
                return pro;
            }
        }
        return null;
    }
}

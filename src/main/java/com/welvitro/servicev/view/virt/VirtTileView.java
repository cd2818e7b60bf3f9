package com.welvitro.servicev.view.virt;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.controller.virt.RemoteServerController;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.virt.LocalVirtItem;
import com.welvitro.servicev.core.virt.RemoteVirtItem;
import com.welvitro.servicev.core.virt.VirtServerItem;
import com.welvitro.servicev.model.VirtController;
import com.welvitro.servicev.view.SvpViewFactory;
import com.welvitro.servicev.view.virt.model.AbstractMiniVirt;
import com.welvitro.servicev.view.virt.model.LocalMiniVirt;
import com.welvitro.servicev.view.virt.model.RemoteMiniVirt;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The virts as tiles: one mini virt per virt (a {@link LocalMiniVirt} for the project's virts, a
 * {@link RemoteMiniVirt} for a VirtServer's deployments), each with its own start/stop button.
 * Clicking tiles changes the view's selection.
 */
public class VirtTileView extends AbstractVirtListView {

    static final int COLUMNS = 3;

    private final SvpViewFactory viewFactory;
    private final JPanel tiles = new JPanel(new GridLayout(0, COLUMNS, 8, 8));
    private final Map<VirtItem, AbstractMiniVirt> miniVirts = new LinkedHashMap<>();

    /**
     * The virts of the project come from the caller's factory (the injected one when the caller
     * gives none).
     */
    public VirtTileView(Executor executor, SoapUIVirtFactory injectedVirtFactory, SvpViewFactory viewFactory, ReadyApiEventBus eventBus,
            InspectorHost inspectorHost, SoapUIVirtFactory virtFactory, Target target, WsdlProjectPro project,
            RemoteServerController serverController, VirtServerItem virtServer) {
        super(executor, virtFactory != null ? virtFactory : injectedVirtFactory, eventBus, target, project, serverController, virtServer);
        this.viewFactory = viewFactory;
        // tiles keep their size at the top left instead of stretching over the view
        JPanel holder = new JPanel(new FlowLayout(FlowLayout.LEFT));
        holder.add(tiles);
        add(new JScrollPane(holder), BorderLayout.CENTER);
        selectionModel.addListener(selection -> miniVirts.values().forEach(AbstractMiniVirt::showSelection));
        refresh();
    }

    @Override
    protected void showItems(List<VirtItem> items) {
        miniVirts.clear();
        tiles.removeAll();
        for (VirtItem item : items) {
            AbstractMiniVirt miniVirt = item instanceof RemoteVirtItem remote
                    ? viewFactory.createRemoteMiniVirt(remote, serverController, selectionModel)
                    : viewFactory.createLocalMiniVirt((LocalVirtItem<?>) item, selectionModel);
            miniVirts.put(item, miniVirt);
            tiles.add(miniVirt);
        }
    }

    @Override
    protected void updateStates() {
        miniVirts.values().forEach(AbstractMiniVirt::update);
    }

    @Override
    protected VirtController getController(VirtItem item) {
        return miniVirts.get(item).getVirtController();
    }
}

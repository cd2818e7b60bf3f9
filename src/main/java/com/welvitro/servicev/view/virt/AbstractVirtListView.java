package com.welvitro.servicev.view.virt;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.ready.virt.SvpMockService;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.controller.virt.RemoteServerController;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.virt.LocalVirtItem;
import com.welvitro.servicev.core.virt.RemoteVirtItem;
import com.welvitro.servicev.core.virt.VirtServerItem;
import com.welvitro.servicev.event.RemoteVirtStartMessage;
import com.welvitro.servicev.event.RemoteVirtStopMessage;
import com.welvitro.servicev.event.VirtItemsSelectedMessage;
import com.welvitro.servicev.event.VirtStatusChangedMessage;
import com.welvitro.servicev.model.VirtController;
import com.welvitro.servicev.utils.VirtSelectionModel;
import com.welvitro.servicev.view.virt.model.VirtItemWrapper;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;

/**
 * What the tile and table views of virts share: the virts they list (the project's virts for
 * {@link Target#LOCAL}, the deployments of a VirtServer for {@link Target#REMOTE}), their selection,
 * which goes out on the bus as a {@link VirtItemsSelectedMessage} for the toolbar's Start/Stop, and
 * the refresh when a virt starts or stops.
 */
public abstract class AbstractVirtListView extends JPanel {

    protected final Executor executor;
    protected final SoapUIVirtFactory virtFactory;
    protected final ReadyApiEventBus eventBus;
    protected final Target target;
    protected final WsdlProjectPro project;
    protected final RemoteServerController serverController;
    protected final VirtServerItem virtServer;
    protected final VirtSelectionModel selectionModel = new VirtSelectionModel();
    protected final JLabel status = new JLabel();
    private List<VirtItem> items = new ArrayList<>();

    protected AbstractVirtListView(Executor executor, SoapUIVirtFactory virtFactory, ReadyApiEventBus eventBus, Target target,
            WsdlProjectPro project, RemoteServerController serverController, VirtServerItem virtServer) {
        super(new BorderLayout());
        this.executor = executor;
        this.virtFactory = virtFactory;
        this.eventBus = eventBus;
        this.target = target;
        this.project = project;
        this.serverController = serverController;
        this.virtServer = virtServer;
        add(status, BorderLayout.SOUTH);
        selectionModel.addListener(selection -> eventBus.post(new VirtItemsSelectedMessage(wrappers(selection))));
        eventBus.register(this);
    }

    public VirtSelectionModel getSelectionModel() {
        return selectionModel;
    }

    public List<VirtItem> getItems() {
        return new ArrayList<>(items);
    }

    /**
     * Lists the virts again: a project's at once, a VirtServer's fetched on the executor (a failure
     * leaves the list empty and shows the server's message).
     */
    private volatile int refreshes;

    public void refresh() {
        if (target == Target.LOCAL) {
            show(localItems(), null);
            return;
        }
        // only the answer of the latest refresh is shown: an earlier, slower one may arrive after it
        int refresh = ++refreshes;
        executor.execute(() -> {
            try {
                List<RemoteVirtItem> remote = serverController.getRemoteVirts();
                SwingUtilities.invokeLater(() -> {
                    if (refresh == refreshes) {
                        show(new ArrayList<>(remote), null);
                    }
                });
            } catch (RuntimeException e) {
                SwingUtilities.invokeLater(() -> {
                    if (refresh == refreshes) {
                        show(new ArrayList<>(), "Failed to list the virtual services of " + virtServer.getName() + ": " + e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * The virt items of the project's mock services that are virts; one item per service, kept by
     * the factory.
     */
    private List<VirtItem> localItems() {
        List<VirtItem> local = new ArrayList<>();
        for (GenericMockService<?, ?> mockService : project.getAllMockServices().values()) {
            if (mockService instanceof SvpMockService) {
                LocalVirtItem<?> item = virtFactory.getLocalVirtItem((SvpMockService) mockService);
                if (item != null) {
                    local.add(item);
                }
            }
        }
        return local;
    }

    private void show(List<VirtItem> newItems, String failure) {
        items = newItems;
        selectionModel.getSelected().stream().filter(item -> !newItems.contains(item))
                .forEach(item -> selectionModel.setSelected(item, false));
        status.setText(failure != null ? failure : newItems.isEmpty() ? "No virtual services" : "");
        showItems(newItems);
        revalidate();
        repaint();
    }

    /**
     * Replaces what the view shows with these virts.
     */
    protected abstract void showItems(List<VirtItem> items);

    /**
     * Shows the current running state and counters of the listed virts.
     */
    protected abstract void updateStates();

    /**
     * The controller that starts and stops this listed virt.
     */
    protected abstract VirtController getController(VirtItem item);

    private List<VirtItemWrapper> wrappers(List<VirtItem> selection) {
        List<VirtItemWrapper> wrappers = new ArrayList<>();
        for (VirtItem item : selection) {
            wrappers.add(new VirtItemWrapper(item, getController(item)));
        }
        return wrappers;
    }

    /**
     * Starts or stops the virt; a deployed one is announced on the bus, whose listeners (this view
     * among them) then show its new state.
     */
    protected void startStop(VirtItem item, boolean start) {
        VirtController controller = getController(item);
        if (start) {
            controller.start();
        } else {
            controller.stop();
        }
        if (item instanceof RemoteVirtItem remote) {
            eventBus.post(start ? new RemoteVirtStartMessage(remote) : new RemoteVirtStopMessage(remote));
        } else {
            updateStates();
        }
    }

    @Handler
    public void handleVirtStatusChanged(VirtStatusChangedMessage message) {
        if (target == Target.LOCAL) {
            SwingUtilities.invokeLater(this::updateStates);
        }
    }

    @Handler
    public void handleRemoteVirtStarted(RemoteVirtStartMessage message) {
        refreshRemote(message.getRemoteVirtItem());
    }

    @Handler
    public void handleRemoteVirtStopped(RemoteVirtStopMessage message) {
        refreshRemote(message.getRemoteVirtItem());
    }

    private void refreshRemote(RemoteVirtItem item) {
        if (target == Target.REMOTE && virtServer.getUrl().equals(item.getServerUrl())) {
            refresh();
        }
    }

    /**
     * Stops listening to the bus.
     */
    public void release() {
        eventBus.unregister(this);
    }
}

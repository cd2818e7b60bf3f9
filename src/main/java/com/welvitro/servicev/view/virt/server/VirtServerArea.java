/*
 * Keeps one tab per VirtServer the discoverer knows of, and fills each tab in two steps. A
 * placeholder appears at once; the server's client is then built on the executor, and the server's
 * view, or an error, is swapped in on the event thread. Servers come from the discoverer, both
 * those it already holds and those it reports later; the add dialog only hands new ones to it.
 * Selections made in the shown tab's tile or table view are copied into the area's selection
 * model. Bus messages about logins and disconnects rename the matching tabs.
 */
package com.welvitro.servicev.view.virt.server;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.license.action.BuyOrTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.servicev.controller.virt.RemoteServerController;
import com.welvitro.servicev.controller.virt.dialog.CreateVirtServerDialog;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.virt.VirtServerItem;
import com.welvitro.servicev.provider.LocalVirtResourcesProvider;
import com.welvitro.servicev.server.VirtServerDiscoverer;
import com.welvitro.servicev.server.events.VirtServerDisconnectedMessage;
import com.welvitro.servicev.server.events.VirtServerLoggedInMessage;
import com.welvitro.servicev.server.proxy.SvpServerProxy;
import com.welvitro.servicev.utils.VirtSelectionModel;
import com.welvitro.servicev.view.SvpViewFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;

/**
 * The VirtServers known to the desktop, one tab each with its {@link VirtServerView} and the
 * server's transaction log. A server is added by name and URL; each area lists every server added
 * in any of them. The virts picked on the shown server are the area's selection. Without a valid
 * ServiceV licence the offer to buy one or start a trial is shown beside the add button.
 */
public class VirtServerArea extends JPanel {

    public static final String NO_LICENSE_MESSAGE = "Working with VirtServers needs a ServiceV license.";
    /**
     * Appended to a tab's title while its server is disconnected; a later login sets the title
     * back to the bare name.
     */
    static final String DISCONNECTED = " (disconnected)";

    private final WsdlProjectPro project;
    private final VirtSelectionModel selectionModel;
    private final VirtServerDiscoverer discoverer;
    private final SoapUIVirtFactory virtFactory;
    private final SvpViewFactory viewFactory;
    private final Executor executor;
    private final Set<LocalVirtResourcesProvider> resourcesProviders;
    private final ReadyApiEventBus eventBus;
    private final JTabbedPane tabs = new JTabbedPane();
    /**
     * Servers in the order their tabs were added. No tab is removed here, so index i in this list
     * is tab i, which setTitle depends on; the list is also what stops a server from getting a
     * second tab.
     */
    private final List<VirtServerItem> shown = new ArrayList<>();

    public VirtServerArea(WsdlProjectPro project, VirtSelectionModel selectionModel, VirtServerDiscoverer discoverer,
                          SoapUIVirtFactory virtFactory, SvpViewFactory viewFactory, Executor executor,
                          Set<LocalVirtResourcesProvider> resourcesProviders, ReadyApiEventBus eventBus,
                          LicenseManagerService licenseManager, BuyOrTrialAction buyOrTrialAction) {
        super(new BorderLayout());
        this.project = project;
        this.selectionModel = selectionModel;
        this.discoverer = discoverer;
        this.virtFactory = virtFactory;
        this.viewFactory = viewFactory;
        this.executor = executor;
        this.resourcesProviders = resourcesProviders;
        this.eventBus = eventBus;

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton addButton = new JButton("Add VirtServer...");
        addButton.addActionListener(e -> promptServer());
        top.add(addButton);
        // The licence is checked once, here, so the offer stays in the bar for the life of this
        // area.
        if (!licenseManager.isLicenseValid()) {
            top.add(new JLabel(NO_LICENSE_MESSAGE));
            JButton offer = new JButton(buyOrTrialAction.isTrialAvailable() ? "Start trial or buy" : "Buy license");
            offer.addActionListener(e -> buyOrTrialAction.perform(project, null));
            top.add(offer);
        }
        add(top, BorderLayout.NORTH);
        add(tabs, BorderLayout.CENTER);
        // Any tab switch empties the area's selection, so virts picked on one server are not left
        // selected while another server is shown.
        tabs.addChangeListener(e -> selectionModel.clear());

        // Servers reported later are connected through invokeLater, so their tabs are made on the
        // event thread; servers the discoverer already holds are connected right away.
        discoverer.addListener(server -> SwingUtilities.invokeLater(() -> connect(server)));
        discoverer.getServers().forEach(this::connect);
        // Registers the @Handler methods below for login and disconnect messages.
        eventBus.register(this);
    }

    private void promptServer() {
        CreateVirtServerDialog dialog = new CreateVirtServerDialog();
        dialog.setVisible(true);
        // The error shows only when OK was pressed and the URL was blank; a cancel does nothing.
        if (dialog.isOkClick() && !addServer(dialog.getServerName(), dialog.getServerHost())) {
            UISupport.showErrorMessage("Enter the URL of the VirtServer");
        }
    }

    /**
     * Adds the server to the known ones (once per URL), which shows it in every area. A blank URL
     * is refused (false); a blank name is the URL.
     */
    public boolean addServer(String name, String url) {
        if (url == null || url.trim().isEmpty()) {
            return false;
        }
        String trimmed = url.trim();
        discoverer.addServer(name == null || name.trim().isEmpty() ? trimmed : name.trim(), trimmed);
        return true;
    }

    /**
     * Makes the server's client in the background (it asks the server how to log in, so an
     * unreachable server fails here), then shows its tab; a failure is shown in the tab.
     */
    private void connect(VirtServerItem server) {
        // Duplicates are found with the server item's equals, so a server reported a second time
        // is ignored.
        if (shown.contains(server)) {
            return;
        }
        shown.add(server);
        JPanel tab = new JPanel(new BorderLayout());
        tab.add(new JLabel("Connecting to " + server.getUrl() + "..."), BorderLayout.NORTH);
        tabs.addTab(server.getName(), tab);
        // Building the proxy talks to the server, so it runs on the executor. The tab is captured,
        // so the result lands in this server's own tab even if other tabs were added meanwhile.
        executor.execute(() -> {
            try {
                RemoteServerController controller = new RemoteServerController(server, new SvpServerProxy(server.getUrl(), false), virtFactory);
                SwingUtilities.invokeLater(() -> showServer(tab, server, controller));
            } catch (GeneralSecurityException | RuntimeException e) {
                SwingUtilities.invokeLater(() -> {
                    tab.removeAll();
                    tab.add(new JLabel("Cannot connect to the VirtServer at " + server.getUrl() + ": " + e.getMessage()), BorderLayout.NORTH);
                    tab.revalidate();
                });
            }
        });
    }

    private void showServer(JPanel tab, VirtServerItem server, RemoteServerController controller) {
        VirtServerView view = viewFactory.createVirtServerView(server, project, controller);
        // The transaction log is added after the server view's own tabs.
        view.addTab("Transaction Log", viewFactory.createVirtServerTransactionLogTableView(controller.getProxy(), resourcesProviders));
        // Both views feed the same handler, so whichever one the user picks virts in becomes the
        // area's selection.
        view.getTileView().getSelectionModel().addListener(selection -> follow(tab, selection));
        view.getTableView().getSelectionModel().addListener(selection -> follow(tab, selection));
        tab.removeAll();
        tab.add(view, BorderLayout.CENTER);
        tab.revalidate();
    }

    /**
     * The selection on the server in the shown tab becomes the area's.
     */
    private void follow(Component tab, List<VirtItem> selection) {
        // Selections from a server whose tab is not the one shown are ignored.
        if (tabs.getSelectedComponent() != tab) {
            return;
        }
        // Cleared first, so the area holds exactly the new selection rather than a union with the
        // old one.
        selectionModel.clear();
        selection.forEach(item -> selectionModel.setSelected(item, true));
    }

    @Handler
    public void onVirtServerDisconnected(VirtServerDisconnectedMessage message) {
        // Handlers may run off the event thread, so the tab title is changed on it. The disconnect
        // message carries the server item, and its URL picks the tab.
        SwingUtilities.invokeLater(() -> setTitle(message.getVirtServerItem().getUrl(), true));
    }

    @Handler
    public void onVirtServerLoggedIn(VirtServerLoggedInMessage message) {
        // The login message carries only the URL; the matching tab loses its disconnected mark.
        SwingUtilities.invokeLater(() -> setTitle(message.getServer(), false));
    }

    private void setTitle(String url, boolean disconnected) {
        // Every tab whose server has this URL is renamed; when none matches, nothing changes.
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).getUrl().equals(url)) {
                tabs.setTitleAt(i, shown.get(i).getName() + (disconnected ? DISCONNECTED : ""));
            }
        }
    }

}

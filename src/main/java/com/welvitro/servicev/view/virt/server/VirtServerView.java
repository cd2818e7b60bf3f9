/*
 * Builds one server's panel: a header with login, refresh, a tiles/table toggle and a status line,
 * above tabs for the server's views. The view factory makes all of these views against the same
 * controller and its proxy. Calls to the server run on the executor, and their results reach Swing
 * components only through invokeLater. checkConnection fetches the deployment list to set the
 * status and the login button, and keeps in connected whether the last answer was a success. It
 * uses that to post a disconnect message only when a server that was working stops answering. A
 * successful login posts its own message and refreshes every view.
 */
package com.welvitro.servicev.view.virt.server;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.welvitro.ready.core.EventBus;
import com.welvitro.servicev.controller.virt.RemoteServerController;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.core.virt.VirtServerItem;
import com.welvitro.servicev.server.events.VirtServerDisconnectedMessage;
import com.welvitro.servicev.server.events.VirtServerLoggedInMessage;
import com.welvitro.servicev.server.proxy.response.DeploymentListResponse;
import com.welvitro.servicev.server.proxy.response.SvpProxyResponse;
import com.welvitro.servicev.view.SvpViewFactory;
import com.welvitro.servicev.view.virt.Target;
import com.welvitro.servicev.view.virt.VirtMetricsView;
import com.welvitro.servicev.view.virt.VirtServerActivityLogView;
import com.welvitro.servicev.view.virt.VirtServerTagsManagerPanel;
import com.welvitro.servicev.view.virt.VirtTableView;
import com.welvitro.servicev.view.virt.VirtTileView;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.concurrent.Executor;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * One VirtServer: whether it is reached and logged in to, and its views: the deployed virts as
 * tiles or a table, its tags, its activity log and its metrics. After a login or on Refresh every
 * view fetches again; a login is announced on the bus, and so is a server that stopped answering.
 */
public class VirtServerView extends JPanel {

    static final String VIRTS_TAB = "Virtual Services";
    /**
     * Card names for the two ways of showing the virts; TABLE also labels the toggle.
     */
    static final String TILES = "Tiles";
    static final String TABLE = "Table";

    private final Executor executor;
    private final VirtServerItem server;
    private final RemoteServerController controller;
    private final VirtTileView tileView;
    private final VirtTableView tableView;
    private final VirtServerTagsManagerPanel tagsPanel;
    private final VirtServerActivityLogView activityLogView;
    private final VirtMetricsView metricsView;
    private final JTabbedPane tabs = new JTabbedPane();
    private final JLabel status = new JLabel();
    private final JButton loginButton = new JButton("Log In...");
    /**
     * Written by checkConnection on the executor thread and read by the next check, hence
     * volatile. It starts false, so the first check never reports a disconnect.
     */
    private volatile boolean connected;

    public VirtServerView(Executor executor, SoapUIVirtFactory virtFactory, SvpViewFactory viewFactory, VirtServerItem server,
                          WsdlProjectPro project, RemoteServerController controller) {
        super(new BorderLayout());
        this.executor = executor;
        this.server = server;
        this.controller = controller;
        tileView = viewFactory.createVirtTileView(virtFactory, Target.REMOTE, project, controller, server);
        tableView = viewFactory.createVirtTableView(virtFactory, Target.REMOTE, project, controller, server);
        tagsPanel = viewFactory.createTagsManagerPanel(controller);
        activityLogView = viewFactory.createVirtServerActivityLogView(controller.getProxy());
        metricsView = viewFactory.createVirtMetricsView(controller.getProxy());

        // Both views stay built and the card layout only switches which one is visible, so each
        // keeps its own state and selection.
        CardLayout cards = new CardLayout();
        JPanel virts = new JPanel(cards);
        virts.add(tileView, TILES);
        virts.add(tableView, TABLE);
        JToggleButton asTable = new JToggleButton(TABLE);
        asTable.setToolTipText("Show the virtual services as a table instead of tiles");
        // A selected toggle shows the table, an unselected one the tiles.
        asTable.addActionListener(e -> cards.show(virts, asTable.isSelected() ? TABLE : TILES));

        JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT));
        header.add(new JLabel("<html><b>" + server.getName() + "</b> " + server.getUrl() + "</html>"));
        loginButton.addActionListener(e -> promptLogin());
        header.add(loginButton);
        JButton refresh = new JButton("Refresh");
        refresh.addActionListener(e -> refresh());
        header.add(refresh);
        header.add(asTable);
        header.add(status);
        add(header, BorderLayout.NORTH);

        tabs.addTab(VIRTS_TAB, virts);
        tabs.addTab("Tags", tagsPanel);
        tabs.addTab("Activity Log", activityLogView);
        tabs.addTab("Metrics", metricsView);
        add(tabs, BorderLayout.CENTER);
        // The first check runs as soon as the view is built, before any login.
        checkConnection();
    }

    /**
     * Adds a view of this server beside the others.
     */
    public void addTab(String title, Component view) {
        // VirtServerArea uses this to put the transaction log after the built-in tabs.
        tabs.addTab(title, view);
    }

    /**
     * Asks the server for its deployments to tell whether it answers and lets this user in.
     */
    private void checkConnection() {
        executor.execute(() -> {
            DeploymentListResponse response = controller.getProxy().getDeployments();
            SvpProxyResponse.Response answer = response.getResponse();
            boolean wasConnected = connected;
            connected = answer == SvpProxyResponse.Response.SUCCESS;
            // Only a FAILURE after a success counts as a disconnect. An answer that is neither
            // success nor failure, shown as not logged in, updates the status but posts nothing.
            if (wasConnected && answer == SvpProxyResponse.Response.FAILURE) {
                EventBus.getEventBus().post(new VirtServerDisconnectedMessage(server));
            }
            SwingUtilities.invokeLater(() -> {
                // Login stays available whenever the last answer was not a success.
                loginButton.setEnabled(answer != SvpProxyResponse.Response.SUCCESS);
                if (answer == SvpProxyResponse.Response.SUCCESS) {
                    // With 3 deployments and 2 allowed, the status reads "Connected: 3 virtual
                    // services, 2 allowed to run at once".
                    status.setText(String.format("Connected: %d virtual services, %d allowed to run at once",
                            response.getDeploymentSummaryList().size(), response.getConcurrentVirtsAllowed()));
                } else if (answer == SvpProxyResponse.Response.FAILURE) {
                    status.setText("Cannot reach the server: " + response.getErrorMessage());
                } else {
                    status.setText("Not logged in: " + response.getErrorMessage());
                }
            });
        });
    }

    private void promptLogin() {
        String[] login = askLogin(this, server.getName());
        if (login != null) {
            // Index 0 is the user name and index 1 the password, the order askLogin builds them
            // in.
            login(login[0], login[1]);
        }
    }

    /**
     * The user name and password the user gives to log in to the server, or null when cancelled.
     */
    public static String[] askLogin(Component parent, String serverName) {
        JTextField user = new JTextField(15);
        JPasswordField password = new JPasswordField(15);
        JPanel fields = new JPanel(new GridLayout(2, 2, 4, 4));
        fields.add(new JLabel("Username:"));
        fields.add(user);
        fields.add(new JLabel("Password:"));
        fields.add(password);
        // Closing the dialog counts as a cancel, since only OK_OPTION returns the fields.
        if (JOptionPane.showConfirmDialog(parent, fields, "Log In to " + serverName, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            // The password field's char array is turned into a String here.
            return new String[] {user.getText(), new String(password.getPassword())};
        }
        return null;
    }

    /**
     * Logs in on the executor; on success the login is announced with the server's URL and every
     * view fetches again, otherwise the server's answer is shown.
     */
    public void login(String username, String password) {
        executor.execute(() -> {
            // controller.login calls the server, so it runs on the executor.
            SvpProxyResponse response = controller.login(username, password);
            if (response.getResponse() == SvpProxyResponse.Response.SUCCESS) {
                // The message carries only the URL, which is what VirtServerArea matches its tabs
                // by.
                EventBus.getEventBus().post(new VirtServerLoggedInMessage(server.getUrl()));
                // refresh touches Swing components, so it runs on the event thread.
                SwingUtilities.invokeLater(this::refresh);
            } else {
                SwingUtilities.invokeLater(() -> status.setText("Login failed (" + response.getResponse() + "): "
                        + response.getErrorMessage()));
            }
        });
    }

    public void refresh() {
        // checkConnection returns at once and its answer arrives later, so the views below refresh
        // without waiting for it.
        checkConnection();
        tileView.refresh();
        tableView.refresh();
        tagsPanel.refresh();
        activityLogView.refresh();
        metricsView.refresh();
    }

    public VirtServerItem getServer() {
        return server;
    }

    public VirtTileView getTileView() {
        return tileView;
    }

    public VirtTableView getTableView() {
        return tableView;
    }

    /**
     * The status label's current text, which checkConnection and a failed login set
     * asynchronously.
     */
    public String getStatus() {
        return status.getText();
    }
}

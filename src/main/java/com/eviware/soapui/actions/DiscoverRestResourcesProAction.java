/*
 * Records the requests sent through a discovery proxy and turns them into REST services of the
 * project. perform starts the given RestDiscoveryMethod, adds each recorded request to a non-modal
 * dialog's list model on the Swing event thread, and stops the method whenever the dialog closes.
 * Add to Project copies the list and hands it to addDiscoveredRequests, which groups the requests
 * by scheme and authority, finds or makes a REST service per group through serviceFor, and adds a
 * method for each path and HTTP method the service lacks.
 */
package com.eviware.soapui.actions;

import com.eviware.soapui.impl.actions.RestDiscoveryMethod;
import com.eviware.soapui.impl.actions.RestDiscoveryMethod.DiscoveredRequest;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.Logging;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * API discovery: records the requests sent to a web API with the chosen discovery method and adds
 * what was seen to the project, one REST service per server with a resource and method per path and
 * HTTP method.
 */
public class DiscoverRestResourcesProAction {
    static final String DIALOG_TITLE = "API Discovery";

    /**
     * Starts recording and shows what is recorded; "Add to Project" adds it, closing stops the
     * recording.
     */
    public void perform(WsdlProjectPro project, RestDiscoveryMethod discoveryMethod) {
        DefaultListModel<DiscoveredRequest> recorded = new DefaultListModel<>();
        String address;
        try {
            // start returns the address shown in the label; its callback may run on any thread, so
            // each request is appended through invokeLater and the list model is only changed on
            // the event thread.
            address = discoveryMethod.start(request -> SwingUtilities.invokeLater(() -> recorded.addElement(request)));
        } catch (IOException e) {
            Logging.logError(e, "API discovery could not start");
            UISupport.showErrorMessage("Could not start recording: " + e.getMessage());
            return;
        }
        // Non-modal, so perform returns at once while recording goes on until the dialog closes.
        JDialog dialog = new JDialog(UISupport.getMainFrame(), DIALOG_TITLE, false);
        JList<DiscoveredRequest> list = new JList<>(recorded);
        list.setCellRenderer((jList, request, index, selected, focused) ->
                new JLabel(request.method() + " " + request.uri() + "  (" + request.status() + ")"));
        JButton addButton = new JButton("Add to Project");
        addButton.addActionListener(e -> {
            // The requests are copied before dispose, so what is added to the project is what the
            // list held when the button was pressed.
            List<DiscoveredRequest> requests = new ArrayList<>();
            for (int i = 0; i < recorded.size(); i++) {
                requests.add(recorded.get(i));
            }
            dialog.dispose();
            List<AbstractRestService> services = addDiscoveredRequests(project, requests);
            if (!services.isEmpty()) {
                // The services come back in first-seen order, so this opens the service of the
                // first recorded request.
                UISupport.selectAndShow(services.get(0));
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(addButton);
        buttons.add(cancelButton);
        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.add(new JLabel("Recording through the proxy " + address + "; send your requests through it."), BorderLayout.NORTH);
        content.add(new JScrollPane(list), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        // Add, Cancel and the close box all end in dispose, and so in windowClosed, which stops
        // the recording.
        dialog.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent e) {
                discoveryMethod.stop();
            }
        });
        // With only hiding on close, windowClosed would not fire and the recording would not be
        // stopped.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setSize(640, 400);
        UISupport.centerDialog(dialog);
        dialog.setVisible(true);
    }

    /**
     * Adds the recorded requests to the project: a REST service per server (named after it, with
     * the server as its endpoint; an existing one of that name is extended), a method per path and
     * HTTP method not there yet. Returns the services added to.
     */
    public static List<AbstractRestService> addDiscoveredRequests(WsdlProject project, List<DiscoveredRequest> requests) {
        Map<String, AbstractRestService> services = new LinkedHashMap<>();
        for (DiscoveredRequest request : requests) {
            URI uri = request.uri();
            String endpoint = uri.getScheme() + "://" + uri.getRawAuthority();
            AbstractRestService service = services.computeIfAbsent(endpoint, key -> serviceFor(project, uri.getRawAuthority(), key));
            // A URI with nothing after the authority has an empty path, which becomes /; the query
            // is not part of the path, so it never makes a separate resource.
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            // A method is added only when no resource of this path already has this HTTP method,
            // so repeated requests and those the service already covered add nothing.
            boolean known = service.getResourceList().stream().anyMatch(resource -> resource.getPath().equals(path)
                    && resource.getRestMethodList().stream().anyMatch(method -> method.getMethod() == request.method()));
            if (!known) {
                service.addNewMethod(path, request.method());
            }
        }
        return new ArrayList<>(services.values());
    }

    /**
     * Looks up the authority as an interface name; a REST interface of that name is reused with
     * its endpoints untouched, while an interface of any other kind with that name leads to a new
     * REST service beside it.
     */
    private static AbstractRestService serviceFor(WsdlProject project, String name, String endpoint) {
        AbstractInterface<?, ?> existing = project.getInterfaceByName(name);
        if (existing instanceof AbstractRestService) {
            return (AbstractRestService) existing;
        }
        AbstractRestService service = (AbstractRestService) project.addNewInterface(name, AbstractRestService.TYPE);
        service.addEndpoint(endpoint);
        return service;
    }
}

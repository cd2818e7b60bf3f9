/*
 * Starts a local recording proxy and opens a non-modal window that gives the proxy address and
 * lists each request the proxy reports, as method, URL and response status. The proxy's callback
 * hands each line to invokeLater, so the list model, a Swing object, only changes on the event
 * thread. Closing the window, by Stop or by its frame, disposes it and so stops the proxy.
 */
package com.welvitro.ready.logging;

import com.eviware.soapui.impl.actions.ProxyDiscoveryMethod;
import com.eviware.soapui.impl.actions.RestDiscoveryMethod;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Captures HTTP traffic: starts a local recording proxy and lists each request sent through it
 * (method, URL, response status) until the window is closed, which stops the proxy.
 */
public class CaptureTrafficAction extends AbstractSoapUIAction<ModelItem> {
    public CaptureTrafficAction() {
        super("Capture Traffic", "Records the HTTP traffic sent through a local proxy");
    }

    @Override
    public void perform(ModelItem target, Object param) {
        RestDiscoveryMethod proxy = new ProxyDiscoveryMethod();
        DefaultListModel<String> requests = new DefaultListModel<>();
        String address;
        try {
            // start returns the address clients must use; if it throws, an error is shown and no
            // window opens.
            address = proxy.start(request -> SwingUtilities.invokeLater(() ->
                    requests.addElement(request.method() + " " + request.uri() + " -> " + request.status())));
        } catch (IOException e) {
            UISupport.showErrorMessage("Could not start the capturing proxy: " + e.getMessage());
            return;
        }
        JDialog dialog = new JDialog(UISupport.getMainFrame(), getName());
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // windowClosed fires after dispose, which both Stop and the frame close lead to, so the
        // proxy stops whenever the window goes away.
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                proxy.stop();
            }
        });
        dialog.add(new JLabel("Set your client's HTTP proxy to " + address), BorderLayout.NORTH);
        dialog.add(new JScrollPane(new JList<>(requests)), BorderLayout.CENTER);
        JButton stop = new JButton("Stop");
        stop.addActionListener(e -> dialog.dispose());
        dialog.add(stop, BorderLayout.SOUTH);
        dialog.setSize(600, 400);
        UISupport.centerDialog(dialog);
        // The dialog is not modal, so perform returns at once while capture goes on.
        dialog.setVisible(true);
    }
}

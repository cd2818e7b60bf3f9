/*
 * Shows a mock operation's dispatch style, default response, routing flag and response names, all
 * read once at build time. When the licence check fails at build time, the component is an offer
 * to buy a licence or start a trial instead. buildLicensedDetails can be called directly to get
 * the details without that check.
 */
package com.welvitro.servicev.view.virt.inspectors;

import com.eviware.soapui.model.mock.MockOperation;
import com.welvitro.ready.license.action.BuyOrTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.servicev.core.model.impl.jms.JmsMockOperation;
import com.welvitro.servicev.view.SvpInspectorPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The operation of a virt: how requests are dispatched to its responses, the default response and
 * the responses. Without a valid ServiceV licence it shows the offer to buy one or start a trial
 * instead.
 */
public class VirtOperationInspector extends SvpInspectorPanel {

    public static final String NO_LICENSE_MESSAGE = "Editing virtual service operations needs a ServiceV license.";

    private final MockOperation<?, ?> operation;
    private final LicenseManagerService licenseManager;
    private final BuyOrTrialAction buyOrTrialAction;

    public VirtOperationInspector(MockOperation<?, ?> operation, LicenseManagerService licenseManager, BuyOrTrialAction buyOrTrialAction) {
        super("Operation", operation);
        this.operation = operation;
        this.licenseManager = licenseManager;
        this.buyOrTrialAction = buyOrTrialAction;
    }

    @Override
    protected JComponent buildComponent() {
        // The licence is read only when the component is built, so this choice holds for the
        // returned panel.
        if (!licenseManager.isLicenseValid()) {
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(new JLabel(NO_LICENSE_MESSAGE), BorderLayout.NORTH);
            JButton offer = new JButton(buyOrTrialAction.isTrialAvailable() ? "Start trial or buy" : "Buy license");
            // The same action runs whether the button offers a trial or only a purchase; the label
            // reflects isTrialAvailable at build time.
            offer.addActionListener(e -> buyOrTrialAction.perform(null, null));
            panel.add(offer, BorderLayout.SOUTH);
            return panel;
        }
        return buildLicensedDetails();
    }

    /**
     * Dispatch, default response, routing (a JMS route has none) and the responses.
     */
    JComponent buildLicensedDetails() {
        JPanel details = new JPanel(new GridLayout(0, 2, 8, 4));
        details.add(new JLabel("Dispatch:"));
        // The raw style name, not the display name the dispatch inspector's combo uses.
        details.add(new JLabel(operation.getDispatchStyle()));
        details.add(new JLabel("Default response:"));
        // A null default response gives a label with no text.
        details.add(new JLabel(operation.getDefaultResponse()));
        // JMS operations get no routing row, so the grid has one pair fewer.
        if (!(operation instanceof JmsMockOperation)) {
            details.add(new JLabel("Routing:"));
            details.add(new JLabel(operation.isRouteEnabled() ? "on" : "off"));
        }
        // The array is sized by the response count, and names keep the operation's index order; no
        // responses give an empty list.
        String[] responses = new String[operation.getMockResponseCount()];
        for (int i = 0; i < responses.length; i++) {
            responses[i] = operation.getMockResponseAt(i).getName();
        }
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.add(details, BorderLayout.NORTH);
        panel.add(new JScrollPane(new JList<>(responses)), BorderLayout.CENTER);
        return panel;
    }
}

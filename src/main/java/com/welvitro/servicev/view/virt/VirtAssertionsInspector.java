/*
 * Builds the assertions inspector of a virt operation. buildComponent checks the licence once,
 * when it runs, and returns either the offer panel or the assertions panel with a summary label
 * below it. getLastRequestText derives the label text from the assertable's last mock result.
 * updateLastRequest sets that text when the component is built and again each time the panel or
 * one of its ancestors is added or made visible. A request that arrives while the inspector is on
 * screen does not change the label until the next such event.
 */
package com.welvitro.servicev.view.virt;

import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.wsdl.panels.teststeps.AssertionsPanel;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.ready.virt.VirtAssertable;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.welvitro.ready.license.action.BuyOrTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.servicev.view.SvpInspectorPanel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * The request assertions of a virt operation: add, configure, move and remove them, and how they
 * judged the request answered last. Without a valid ServiceV licence it shows the offer to buy one
 * or start a trial instead.
 */
public class VirtAssertionsInspector extends SvpInspectorPanel {

    public static final String NO_LICENSE_MESSAGE = "Virtual service assertions need a ServiceV license.";

    private final LicenseManagerService licenseManager;
    private final VirtAssertable assertable;
    private final BuyOrTrialAction buyOrTrialAction;
    /**
     * One label, created with the inspector, that buildComponent places below the assertions panel
     * and updateLastRequest rewrites.
     */
    private final JLabel lastRequestLabel = new JLabel();

    public VirtAssertionsInspector(LicenseManagerService licenseManager, VirtAssertable assertable, BuyOrTrialAction buyOrTrialAction) {
        super("Assertions", assertable);
        this.licenseManager = licenseManager;
        this.assertable = assertable;
        this.buyOrTrialAction = buyOrTrialAction;
    }

    @Override
    protected JComponent buildComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        // The licence is read only here, so a licence gained later shows the assertions only once
        // the component is built again.
        if (!licenseManager.isLicenseValid()) {
            panel.add(new JLabel(NO_LICENSE_MESSAGE), BorderLayout.NORTH);
            JButton offer = new JButton(buyOrTrialAction.isTrialAvailable() ? "Start trial or buy" : "Buy license");
            // The buy-or-trial action gets no project and no second argument from here.
            offer.addActionListener(e -> buyOrTrialAction.perform(null, null));
            panel.add(offer, BorderLayout.SOUTH);
            return panel;
        }
        panel.add(new AssertionsPanel(assertable, true, ReadyApiActions.APPLY_ASSERTION, ReadyApiActions.CONFIGURE_ASSERTION,
                ReadyApiActions.REMOVE_ASSERTION, ReadyApiActions.REMOVE_ASSERTIONS), BorderLayout.CENTER);
        panel.add(lastRequestLabel, BorderLayout.SOUTH);
        // Fills the label as soon as it is built, so it never shows empty before the first
        // ancestor event.
        updateLastRequest();
        // requests keep arriving while the inspector is hidden; show the latest each time it is shown
        panel.addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(AncestorEvent event) {
                // Re-reads the last mock result, which may have changed while the inspector was
                // hidden.
                updateLastRequest();
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }
        });
        return panel;
    }

    /**
     * How many assertions passed and failed on the last request, with the first failure's message.
     */
    private String getLastRequestText() {
        MockResult result = assertable.getLastMockResult();
        // A missing result and a missing result list both lead to the same "nothing run yet" text.
        List<VirtAssertionResult> results = result == null ? null : result.getAssertionResults();
        if (results == null || results.isEmpty()) {
            return "No assertions have run on a request yet";
        }
        int failed = 0;
        String firstError = null;
        // Counts each failing assertion but keeps only the first one's name and first error
        // message; later failures add to the count alone.
        for (VirtAssertionResult assertionResult : results) {
            if (assertionResult.hasErrors()) {
                failed++;
                if (firstError == null) {
                    firstError = assertionResult.getAssertionName() + ": " + assertionResult.getErrors()[0].getMessage();
                }
            }
        }
        // Passed is the total minus the failed, so any result without errors counts as passed;
        // with three results, one failing, this gives "Last request: 2 passed, 1 failed (name:
        // message)".
        String text = "Last request: " + (results.size() - failed) + " passed, " + failed + " failed";
        return firstError == null ? text : text + " (" + firstError + ")";
    }

    private void updateLastRequest() {
        lastRequestLabel.setText(getLastRequestText());
    }
}

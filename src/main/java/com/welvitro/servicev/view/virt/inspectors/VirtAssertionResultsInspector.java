/*
 * Shows a virt's assertion summary, or an offer to buy a licence or start a trial when the licence
 * check fails at build time. Building the licensed view starts the first load at once. Each load
 * swaps in a loading label, reads the summary on the executor, then hands the result back to the
 * event thread. There the view factory's summary view replaces the label. The content panel is the
 * one piece of state that loads share, and its child is replaced each time.
 */
package com.welvitro.servicev.view.virt.inspectors;

import com.welvitro.ready.license.action.BuyOrTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.servicev.core.model.AssertionSummaryContainer;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.view.SvpInspectorPanel;
import com.welvitro.servicev.view.SvpViewFactory;

import java.awt.BorderLayout;
import java.util.concurrent.Executor;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The assertion results of a virt, summed per assertion. The summary is read on the long-task
 * executor (a remote virt's comes from its server state) and shown in the summary view the view
 * factory builds; Refresh reads it again. Without a valid ServiceV licence it shows the offer to
 * buy one or start a trial instead.
 */
public class VirtAssertionResultsInspector extends SvpInspectorPanel {
    public static final String NO_LICENSE_MESSAGE = "Virtual service assertion results need a ServiceV license.";

    private final Executor executor;
    private final LicenseManagerService licenseManager;
    private final VirtItem item;
    private final BuyOrTrialAction buyOrTrialAction;
    private final SvpViewFactory viewFactory;
    /**
     * Holds whichever of the loading label or the summary view is current; it is created once so
     * that a refresh swaps only its child, and it joins the layout only on the licensed path.
     */
    private final JPanel content = new JPanel(new BorderLayout());

    public VirtAssertionResultsInspector(Executor executor, LicenseManagerService licenseManager, VirtItem item,
                                         BuyOrTrialAction buyOrTrialAction, SvpViewFactory viewFactory) {
        super("Assertion Results", item);
        this.executor = executor;
        this.licenseManager = licenseManager;
        this.item = item;
        this.buyOrTrialAction = buyOrTrialAction;
        this.viewFactory = viewFactory;
    }

    @Override
    protected JComponent buildComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        // The licence is checked only when the component is built here, so this branch stays as
        // chosen for the life of the returned panel.
        if (!licenseManager.isLicenseValid()) {
            panel.add(new JLabel(NO_LICENSE_MESSAGE), BorderLayout.NORTH);
            JButton offer = new JButton(buyOrTrialAction.isTrialAvailable() ? "Start trial or buy" : "Buy license");
            offer.addActionListener(e -> buyOrTrialAction.perform(null, null));
            panel.add(offer, BorderLayout.SOUTH);
            return panel;
        }
        JButton refresh = new JButton("Refresh");
        refresh.addActionListener(e -> refresh());
        JPanel north = new JPanel(new BorderLayout());
        north.add(refresh, BorderLayout.EAST);
        panel.add(north, BorderLayout.NORTH);
        panel.add(content, BorderLayout.CENTER);
        // The first load runs as part of building, so the tab opens on the loading label and then
        // shows the summary.
        refresh();
        return panel;
    }

    private void refresh() {
        // Runs on the caller's thread (the event thread for the Refresh button) and replaces
        // whatever view was shown before.
        show(new JLabel("Loading assertion results..."));
        executor.execute(() -> {
            // Reading on the executor keeps a possibly remote fetch off the event thread.
            AssertionSummaryContainer summary = item.getVirtAssertionsSummary();
            // The view is built and swapped in on the event thread because Swing components must
            // be touched there; after two quick refreshes, whichever read finishes last decides
            // what stays on screen.
            SwingUtilities.invokeLater(() -> show(viewFactory.createVirtAssertionResultSummaryView(summary, item)));
        });
    }

    private void show(JComponent component) {
        // removeAll before add keeps the panel at one child; revalidate lays out the new child and
        // repaint clears the old one's pixels.
        content.removeAll();
        content.add(component, BorderLayout.CENTER);
        content.revalidate();
        content.repaint();
    }
}

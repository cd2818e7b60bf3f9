/*
 * Shows one virt's messages as a list. The list is filled first from the transaction log of the
 * virt's current runner, then from response events the engine delivers while this view is
 * subscribed. Every row goes through addRow, which trims the oldest rows down to the log limit
 * setting. The adaptor turns each message into the painted text and builds its request and
 * response inspectors. The constructor subscribes the view to the engine, and release undoes that
 * subscription.
 */
package com.welvitro.servicev.view.virt.log;

import com.eviware.soapui.actions.VirtTransactionLogPrefs;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.iface.MessageContainer;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.TransactionLog;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.event.SvpOnResponseMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;

/**
 * The plain transaction log of a virt of the project: one line per message ("incoming -> outgoing",
 * failed exchanges in red), the newest last and at most the configured log limit. Starts with what
 * the virt's runner has logged and adds each message the virt answers. The selected message's request
 * is shown in the inspector host; its response on demand.
 */
public class VirtTransactionLogView extends JPanel implements TransactionLogView, Releasable {

    private final InspectorHost inspectorHost;
    private final SvpEngine engine;
    private final VirtItem virtItem;
    private final VirtTransactionLogAdaptor logAdaptor;
    private final DefaultListModel<MessageContainer> messages = new DefaultListModel<>();
    private final JList<MessageContainer> list = new JList<>(messages);
    private final JButton responseButton = new JButton("Response");

    public VirtTransactionLogView(InspectorHost inspectorHost, SvpEngine engine, VirtItem virtItem, VirtTransactionLogAdaptor logAdaptor) {
        super(new BorderLayout());
        this.inspectorHost = inspectorHost;
        this.engine = engine;
        this.virtItem = virtItem;
        this.logAdaptor = logAdaptor;

        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new EntryRenderer());
        list.addListSelectionListener(e -> {
            // The button follows every selection change, including intermediate ones, while the
            // request inspector opens only once the selection settles on a row.
            responseButton.setEnabled(list.getSelectedValue() != null);
            if (!e.getValueIsAdjusting() && list.getSelectedValue() != null) {
                inspectorHost.showInspector(logAdaptor.getRequestInspector(list.getSelectedValue()));
            }
        });
        responseButton.setEnabled(false);
        // The button is enabled only while a row is selected, so this always has a message to
        // inspect.
        responseButton.addActionListener(e -> inspectorHost.showInspector(logAdaptor.getResponseInspector(list.getSelectedValue())));
        JButton clearButton = new JButton("Clear");
        clearButton.addActionListener(e -> clearRows());

        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.add(responseButton);
        toolbar.add(clearButton);
        add(toolbar, BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);

        // The runner's history goes through addRow, so it is trimmed to the limit like live
        // messages.
        addOlderEntries();
        engine.subscribe(this);
    }

    /**
     * Each logged transaction is a list of messages; every message is a line.
     */
    private void addOlderEntries() {
        VirtRunner runner = engine.getVirtRunner(virtItem.getVirt());
        // A virt with no runner gives no runner log, and the list starts empty.
        TransactionLog<?> transactionLog = runner == null ? null : runner.getTransactionLog();
        if (transactionLog != null && transactionLog.getTransactions() != null) {
            for (Object transaction : transactionLog.getTransactions()) {
                ((List<?>) transaction).forEach(message -> addRow((MessageContainer) message));
            }
        }
    }

    @Override
    public void addRow(MessageContainer messageContainer) {
        messages.addElement(messageContainer);
        // The limit is read on every add, defaulting to 25, so a changed setting applies from the
        // next message. With a limit of 25, adding the 26th row removes row 0, the oldest.
        long limit = ApplicationEnvironment.getSettings().getLong(VirtTransactionLogPrefs.LIMIT, 25);
        while (messages.size() > limit) {
            messages.remove(0);
        }
    }

    @Override
    public void clearRows() {
        messages.clear();
    }

    /**
     * A message this virt answered, whichever runner (a new one each start) answered it.
     */
    @Handler
    public void handleResponse(SvpOnResponseMessage<?> message) {
        MessageContainer container = message.getMessageContainer();
        // Compares the event runner's virt ID with this view's virt ID, so messages of other virts
        // are ignored.
        if (container != null && virtItem.getVirtID().equals(message.getVirtRunner().getVirt().getVirtID())) {
            // The list model is changed on the event thread, as Swing requires, whatever thread
            // published the event.
            SwingUtilities.invokeLater(() -> addRow(container));
        }
    }

    @Override
    public void release() {
        // Undoes the subscription made in the constructor, so no further response events are added
        // to this view.
        engine.unsubscribe(this);
    }

    private class EntryRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            VirtTransactionLogAdaptor.VirtTransactionLogEntry entry = logAdaptor.entryFrom((MessageContainer) value);
            // Newlines become spaces, so a multi-line message stays on one list line.
            super.getListCellRendererComponent(list, (entry.getIncoming() + " -> " + entry.getOutgoing()).replace('\n', ' '), index, isSelected, cellHasFocus);
            // Selected rows keep the list's selection colours, so only unselected failed rows turn
            // red.
            if (entry.getError() && !isSelected) {
                setForeground(Color.RED);
            }
            return this;
        }
    }
}

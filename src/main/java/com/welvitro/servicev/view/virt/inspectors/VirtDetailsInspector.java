package com.welvitro.servicev.view.virt.inspectors;

import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.virt.RemoteVirtItem;
import com.welvitro.servicev.provider.LocalVirtResourcesProvider;
import com.welvitro.servicev.provider.RemoteVirtResourcesProvider;
import com.welvitro.servicev.view.SvpInspectorPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The details of a virt: name, description, where it runs, whether it is running and for how
 * long, its counters, whether this program has a transaction log for its kind (a resources
 * provider handles its state), and its settings as published to a virt server.
 */
public class VirtDetailsInspector extends SvpInspectorPanel {

    private final VirtItem item;
    private final Set<RemoteVirtResourcesProvider> remoteProviders;
    private final Set<LocalVirtResourcesProvider> localProviders;

    public VirtDetailsInspector(VirtItem item, Set<RemoteVirtResourcesProvider> remoteProviders,
                                Set<LocalVirtResourcesProvider> localProviders) {
        super("Details", item);
        this.item = item;
        this.remoteProviders = remoteProviders;
        this.localProviders = localProviders;
    }

    @Override
    protected JComponent buildComponent() {
        JPanel details = new JPanel(new GridLayout(0, 2, 8, 4));
        addRow(details, "Name:", item.getTitle());
        addRow(details, "Description:", item.getDescription());
        addRow(details, "Status:", item.isRunning() ? "Running" : "Stopped");
        addRow(details, "Running for:", item.getTime());
        addRow(details, "Location:", item.getLocation());
        addRow(details, "URL:", item.getUrl());
        addRow(details, "Received:", String.valueOf(item.getReceived()));
        addRow(details, "Sent:", String.valueOf(item.getSent()));
        addRow(details, "Errors:", String.valueOf(item.getErrors()));
        addRow(details, "Starts with the server:", item.getAutoStart() ? "Yes" : "No");
        addRow(details, "Transaction log:", hasTransactionLog() ? "Yes" : "Not for this kind of virt");

        DefaultTableModel properties = new DefaultTableModel(new Object[] {"Setting", "Value"}, 0);
        Map<String, String> settings = item.getVirtPropertiesMap();
        new TreeMap<>(settings == null ? Map.<String, String>of() : settings)
                .forEach((name, value) -> properties.addRow(new Object[] {name, value}));
        JTable table = new JTable(properties);
        table.setDefaultEditor(Object.class, null);

        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.add(details, BorderLayout.NORTH);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        return panel;
    }

    /**
     * Whether a resources provider handles the virt's state, so that this program shows its
     * transaction log: the providers of deployed virts for a virt on a virt server, those of this
     * program's virts otherwise.
     */
    boolean hasTransactionLog() {
        if (item instanceof RemoteVirtItem) {
            RemoteVirtState state = ((RemoteVirtItem) item).getState();
            return remoteProviders.stream().anyMatch(provider -> provider.canHandle(state));
        }
        if (item.getVirt() == null) {
            return false;
        }
        RemoteVirtState state = new RemoteVirtState(item.getVirtID());
        item.getVirt().synchTo(state);
        return localProviders.stream().anyMatch(provider -> provider.canHandle(state));
    }

    private static void addRow(JPanel panel, String label, String value) {
        panel.add(new JLabel(label));
        panel.add(new JLabel(value == null ? "" : value));
    }
}

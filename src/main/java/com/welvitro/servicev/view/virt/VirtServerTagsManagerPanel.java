/*
 * Lists a VirtServer's tags with their usage counts and sends create, rename and delete requests
 * through the remote server controller. Each button and each tag-usage message ends in run, which
 * does the server work on the executor, fetches the usages again and hands them to show on the
 * Swing event thread. show fills the tags list and the table model together, so a model row index
 * picks the matching tag. The constructor registers the panel on the bus, so release must be
 * called when the panel is discarded.
 */
package com.welvitro.servicev.view.virt;

import com.eviware.soapui.support.UISupport;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.controller.virt.RemoteServerController;
import com.welvitro.servicev.core.model.DeploymentTag;
import com.welvitro.servicev.core.model.DeploymentTagUsage;
import com.welvitro.servicev.event.tags.DeploymentsTagsUpdatedMessage;
import com.welvitro.servicev.event.tags.TagsUpdatedMessage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import net.engio.mbassy.listener.Handler;

/**
 * The tags of a VirtServer with the number of deployments carrying each: create, rename and delete
 * them. Each change is sent to the server in the background, the list is fetched again and the
 * new tags are posted on the bus for the tag inspectors of the server's virts.
 */
public class VirtServerTagsManagerPanel extends JPanel {

    static final String[] COLUMNS = {"Tag", "Used by"};
    /**
     * Prefix of the status text when a change or fetch throws; the exception's message follows it.
     */
    static final String FAILED_MESSAGE = "Failed: ";

    private final Executor executor;
    private final RemoteServerController controller;
    private final ReadyApiEventBus eventBus;
    /**
     * Kept in the same order as the model rows, which getSelectedTag depends on.
     */
    private final List<DeploymentTag> tags = new ArrayList<>();
    private final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable table = new JTable(model);
    private final JLabel status = new JLabel();

    public VirtServerTagsManagerPanel(Executor executor, RemoteServerController controller, ReadyApiEventBus eventBus) {
        super(new BorderLayout());
        this.executor = executor;
        this.controller = controller;
        this.eventBus = eventBus;
        // At most one selected row, so Rename and Delete act on a single tag.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(button("New Tag...", () -> {
            String name = UISupport.prompt("Name of the new tag", "New Tag", "");
            // A cancelled prompt or a blank name sends nothing; the name is sent trimmed.
            if (name != null && !name.trim().isEmpty()) {
                createTag(name.trim());
            }
        }));
        buttons.add(button("Rename...", () -> {
            DeploymentTag tag = getSelectedTag();
            String name = tag == null ? null : UISupport.prompt("New name of the tag", "Rename Tag", tag.getName());
            // With no selection the name stays null, so the check stops before tag.getName(). A
            // name equal to the current one after trimming, e.g. "  orders " for "orders", sends
            // no rename.
            if (name != null && !name.trim().isEmpty() && !name.trim().equals(tag.getName())) {
                renameTag(tag, name.trim());
            }
        }));
        buttons.add(button("Delete", () -> {
            DeploymentTag tag = getSelectedTag();
            if (tag != null && UISupport.confirm("Delete the tag " + tag.getName() + " from the server and its virtual services?",
                    "Delete Tag")) {
                deleteTag(tag);
            }
        }));
        buttons.add(button("Refresh", this::refresh));
        buttons.add(status);
        add(buttons, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        eventBus.register(this);
        refresh();
    }

    private static JButton button(String text, Runnable action) {
        JButton button = new JButton(text);
        button.addActionListener(e -> action.run());
        return button;
    }

    public DeploymentTag getSelectedTag() {
        int row = table.getSelectedRow();
        // -1 means no selection; the view row is converted to a model row before it indexes tags.
        return row < 0 ? null : tags.get(table.convertRowIndexToModel(row));
    }

    public void refresh() {
        run(null);
    }

    public void createTag(String name) {
        run(() -> controller.createTag(name));
    }

    public void renameTag(DeploymentTag tag, String newName) {
        run(() -> controller.renameTag(tag, newName));
    }

    public void deleteTag(DeploymentTag tag) {
        run(() -> controller.deleteTag(tag));
    }

    /**
     * Assigning or removing a tag on a virt changes how many use it.
     */
    @Handler
    public void onDeploymentTagsUpdated(DeploymentsTagsUpdatedMessage message) {
        // A plain refresh posts no TagsUpdatedMessage, so handling this message only reloads the
        // counts.
        refresh();
    }

    /**
     * Sends the change (none for a plain refresh), lists the tags again and, after a change, posts
     * them as JSON. A refused change or fetch keeps the rows and shows the server's message.
     */
    private void run(Runnable change) {
        executor.execute(() -> {
            try {
                // The change runs before the fetch so the list reflects it; if the change throws,
                // nothing is fetched or posted.
                if (change != null) {
                    change.run();
                }
                List<DeploymentTagUsage> usages = controller.getTagsUsage();
                SwingUtilities.invokeLater(() -> show(usages));
                if (change != null) {
                    // Only the tags are serialised, without their counts, as a JSON array for
                    // listeners of TagsUpdatedMessage.
                    List<DeploymentTag> all = usages.stream().map(DeploymentTagUsage::getTag).toList();
                    eventBus.post(new TagsUpdatedMessage(new ObjectMapper().writeValueAsString(all)));
                }
            } catch (RuntimeException | JsonProcessingException e) {
                // If serialising fails after the rows were queued, show runs first and clears the
                // status, and then this failure text replaces it.
                SwingUtilities.invokeLater(() -> status.setText(FAILED_MESSAGE + e.getMessage()));
            }
        });
    }

    private void show(List<DeploymentTagUsage> usages) {
        status.setText("");
        tags.clear();
        model.setRowCount(0);
        for (DeploymentTagUsage usage : usages) {
            tags.add(usage.getTag());
            model.addRow(new Object[] {usage.getTag().getName(), usage.getCount()});
        }
    }

    public DefaultTableModel getModel() {
        return model;
    }

    public String getStatus() {
        return status.getText();
    }

    public void release() {
        // Undoes the constructor's registration; after this, tag-usage messages no longer start
        // fetches.
        eventBus.unregister(this);
    }
}

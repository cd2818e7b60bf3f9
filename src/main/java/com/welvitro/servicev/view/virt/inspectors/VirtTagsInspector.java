/*
 * Keeps a deployed virt's assigned tags and the server's other tags in two Swing models. Reads and
 * changes run on the executor through the server's controller. Each call returns the virt's tags,
 * after which the server's full tag list is fetched. The results go back to the event thread,
 * where show rewrites both models and clears the status. Successful changes also post the virt's
 * new tags as JSON on the event bus. The bus's tag-update message triggers a refresh, and failures
 * are written to the status label.
 */
package com.welvitro.servicev.view.virt.inspectors;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.ready.core.EventBus;
import com.welvitro.servicev.controller.virt.RemoteServerController;
import com.welvitro.servicev.controller.virt.RemoteServerControllerFactory;
import com.welvitro.servicev.core.model.DeploymentTag;
import com.welvitro.servicev.core.virt.RemoteVirtItem;
import com.welvitro.servicev.core.virt.VirtServerItem;
import com.welvitro.servicev.event.tags.DeploymentsTagsUpdatedMessage;
import com.welvitro.servicev.event.tags.TagsUpdatedMessage;
import com.welvitro.servicev.view.SvpInspectorPanel;
import com.welvitro.servicev.view.SvpViewFactory;
import com.welvitro.servicev.view.virt.VirtServerTagsManagerPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;

/**
 * The tags of a virt deployed on a VirtServer: the ones it carries, and the server's other tags to
 * assign. Changes go to the server in the background; the server's tags are managed in a dialog
 * with the server's tags manager.
 */
public class VirtTagsInspector extends SvpInspectorPanel {

    /**
     * Prefix of the status text on failure, followed by the exception message.
     */
    static final String FAILED_MESSAGE = "Failed: ";

    private final RemoteVirtItem item;
    private final Executor executor;
    private final RemoteServerControllerFactory controllerFactory;
    private final SvpViewFactory viewFactory;
    /**
     * After each show, assigned and available hold no tag in common.
     */
    private final DefaultListModel<DeploymentTag> assigned = new DefaultListModel<>();
    private final DefaultComboBoxModel<DeploymentTag> available = new DefaultComboBoxModel<>();
    private final JLabel status = new JLabel();
    /**
     * Reads the assigned model, so its selection is the tag Remove acts on.
     */
    private final JList<DeploymentTag> assignedList = new JList<>(assigned);

    public VirtTagsInspector(RemoteVirtItem item, WsdlProjectPro project, Executor executor, RemoteServerControllerFactory controllerFactory,
                             SvpViewFactory viewFactory) {
        super("Tags", item);
        this.item = item;
        this.executor = executor;
        this.controllerFactory = controllerFactory;
        this.viewFactory = viewFactory;
    }

    @Override
    protected JComponent buildComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel assign = new JPanel(new FlowLayout(FlowLayout.LEFT));
        assign.add(new JComboBox<>(available));
        assign.add(button("Assign", () -> {
            // The combo has no selected item when the server offers no other tags.
            if (available.getSelectedItem() != null) {
                assignTag((DeploymentTag) available.getSelectedItem());
            }
        }));
        assign.add(button("Remove", () -> {
            if (assignedList.getSelectedValue() != null) {
                unassignTag(assignedList.getSelectedValue());
            }
        }));
        assign.add(button("Manage Tags...", this::showTagsManager));
        assign.add(status);
        panel.add(assign, BorderLayout.NORTH);
        panel.add(new JScrollPane(assignedList), BorderLayout.CENTER);
        // The virt's cached tags show at once, with an empty server list, so nothing is offered to
        // assign until the refresh returns.
        if (item.getTags() != null) {
            show(item.getTags(), List.of());
        }
        // Registered before the first refresh, so a tag update posted meanwhile still triggers a
        // reload.
        EventBus.getEventBus().register(this);
        refresh();
        return panel;
    }

    private static JButton button(String text, Runnable action) {
        JButton button = new JButton(text);
        button.addActionListener(e -> action.run());
        return button;
    }

    /**
     * The controller of the virt's server, shared with every other view of that server.
     */
    private RemoteServerController controller() throws GeneralSecurityException {
        // A new VirtServerItem is built from the virt's server name and URL on every call; this
        // may throw GeneralSecurityException, which callers catch.
        return controllerFactory.getController(new VirtServerItem(item.getServerName(), item.getServerUrl()));
    }

    public void refresh() {
        // A plain read, so nothing is posted on the bus.
        update(() -> controller().getTags(item), false);
    }

    public void assignTag(DeploymentTag tag) {
        // The controller returns the virt's tags after the change, and they become the new
        // assigned list.
        update(() -> controller().assignTag(item, tag), true);
    }

    public void unassignTag(DeploymentTag tag) {
        update(() -> controller().unassignTag(item, tag), true);
    }

    /**
     * Another view changed the server's tags.
     */
    @Handler
    public void onTagsUpdated(TagsUpdatedMessage message) {
        // May be called on a bus thread; refresh only queues work on the executor.
        refresh();
    }

    /**
     * Runs the call that gives the virt's tags, then fetches the server's tags; after a change the
     * virt's new tags are posted on the bus. A failure keeps the lists and shows why.
     */
    private void update(Callable<List<DeploymentTag>> call, boolean changed) {
        executor.execute(() -> {
            try {
                // Two controller calls in sequence on the executor thread; if either fails, show
                // is skipped.
                List<DeploymentTag> tags = call.call();
                List<DeploymentTag> serverTags = controller().getTags();
                // Both lists are captured and applied together on the event thread.
                SwingUtilities.invokeLater(() -> show(tags, serverTags));
                if (changed) {
                    // A new ObjectMapper writes the tags as JSON; a serialization failure lands in
                    // the catch below.
                    EventBus.getEventBus().post(new DeploymentsTagsUpdatedMessage(new ObjectMapper().writeValueAsString(tags)));
                }
            } catch (Exception e) {
                // The lists keep their previous contents; only the status changes.
                SwingUtilities.invokeLater(() -> status.setText(FAILED_MESSAGE + e.getMessage()));
            }
        });
    }

    private void show(List<DeploymentTag> tags, List<DeploymentTag> serverTags) {
        // Clears the text of any earlier failure.
        status.setText("");
        assigned.clear();
        tags.forEach(assigned::addElement);
        available.removeAllElements();
        for (DeploymentTag tag : serverTags) {
            // Relies on DeploymentTag equality; server tags a, b, c with virt tags b leave a and c
            // available.
            if (!tags.contains(tag)) {
                available.addElement(tag);
            }
        }
    }

    private void showTagsManager() {
        // The controller is obtained off the event thread because getting it can throw
        // GeneralSecurityException.
        executor.execute(() -> {
            try {
                RemoteServerController controller = controller();
                SwingUtilities.invokeLater(() -> {
                    VirtServerTagsManagerPanel manager = viewFactory.createTagsManagerPanel(controller);
                    // The owner is the window holding this inspector's component.
                    JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(getComponent()), "Tags of " + item.getServerName());
                    dialog.add(manager);
                    dialog.setSize(400, 300);
                    dialog.setLocationRelativeTo(getComponent());
                    dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                        @Override
                        public void windowClosed(java.awt.event.WindowEvent e) {
                            // The manager is released when the dialog closes.
                            manager.release();
                        }
                    });
                    // Disposing on close is what makes windowClosed fire, so the manager gets
                    // released.
                    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                    // This JDialog constructor makes a modeless dialog, so the call returns at
                    // once.
                    dialog.setVisible(true);
                });
            } catch (GeneralSecurityException | RuntimeException e) {
                // A controller failure appears in the status label and no dialog opens.
                SwingUtilities.invokeLater(() -> status.setText(FAILED_MESSAGE + e.getMessage()));
            }
        });
    }

    /**
     * Returns a copy of the assigned model's contents in list order.
     */
    public List<DeploymentTag> getAssignedTags() {
        List<DeploymentTag> tags = new ArrayList<>();
        for (int i = 0; i < assigned.size(); i++) {
            tags.add(assigned.get(i));
        }
        return tags;
    }

    /**
     * A copy of the tags offered for assignment, in combo order.
     */
    public List<DeploymentTag> getAvailableTags() {
        List<DeploymentTag> tags = new ArrayList<>();
        for (int i = 0; i < available.getSize(); i++) {
            tags.add(available.getElementAt(i));
        }
        return tags;
    }

    /**
     * Empty after a successful update, otherwise the last failure text.
     */
    public String getStatus() {
        return status.getText();
    }
}

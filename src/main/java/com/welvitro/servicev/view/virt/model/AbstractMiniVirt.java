package com.welvitro.servicev.view.virt.model;

import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.model.VirtController;
import com.welvitro.servicev.utils.VirtSelectionModel;
import com.welvitro.servicev.view.ServiceVInspectorFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * One virt as a tile: its name, whether it runs (and for how long), its counters and a Start/Stop
 * button for its controller. A click selects it in the view's selection model (Ctrl or Cmd adds or
 * removes it) and shows its inspector; the border shows whether it is selected (the view holding
 * the tiles redraws it when its selection changes).
 */
public abstract class AbstractMiniVirt extends JPanel {

    private static final Color SELECTED = new Color(0x3875D7);
    private static final Color UNSELECTED = Color.LIGHT_GRAY;

    protected final VirtItem item;
    protected final VirtController controller;
    protected final VirtSelectionModel selectionModel;
    protected final InspectorHost inspectorHost;
    protected final ServiceVInspectorFactory inspectorFactory;
    private final JLabel title = new JLabel();
    private final JLabel state = new JLabel();
    private final JLabel counters = new JLabel();
    private final JButton startStop = new JButton();

    protected AbstractMiniVirt(VirtItem item, VirtController controller, VirtSelectionModel selectionModel, InspectorHost inspectorHost,
            ServiceVInspectorFactory inspectorFactory) {
        super(new BorderLayout(4, 4));
        this.item = item;
        this.controller = controller;
        this.selectionModel = selectionModel;
        this.inspectorHost = inspectorHost;
        this.inspectorFactory = inspectorFactory;
        title.setFont(title.getFont().deriveFont(Font.BOLD));
        JPanel details = new JPanel(new GridLayout(0, 1));
        details.setOpaque(false);
        details.add(state);
        details.add(counters);
        add(title, BorderLayout.NORTH);
        add(details, BorderLayout.CENTER);
        add(startStop, BorderLayout.EAST);
        startStop.addActionListener(e -> toggleRunning());
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                popup(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    click(e.isControlDown() || e.isMetaDown());
                    if (e.getClickCount() == 2) {
                        open();
                    }
                }
            }
        };
        addMouseListener(mouse);
        title.addMouseListener(mouse);
        showSelection();
    }

    /**
     * Adds the kind's south part and shows the current state; called by the subclass once built.
     */
    protected void init(JComponent south) {
        if (south != null) {
            add(south, BorderLayout.SOUTH);
        }
        update();
    }

    public VirtItem getVirtItem() {
        return item;
    }

    public VirtController getVirtController() {
        return controller;
    }

    /**
     * Selects this virt (alone, or toggled into the selection) and shows its inspector.
     */
    public void click(boolean toggle) {
        if (toggle) {
            selectionModel.setSelected(item, !selectionModel.isSelected(item));
        } else {
            selectionModel.select(item);
        }
        inspectorHost.showInspector(inspectorFactory.createVirtItemInspectorView(item));
    }

    /**
     * Stops the virt when it runs, otherwise starts it; the controller shows any failure.
     */
    public void toggleRunning() {
        boolean start = !item.isRunning();
        if (start) {
            controller.start();
        } else {
            controller.stop();
        }
        update();
    }

    /**
     * Shows the virt's current name, state and counters.
     */
    public void update() {
        title.setText(item.getTitle());
        boolean running = item.isRunning();
        state.setText(running ? "Running for " + item.getTime() : "Stopped");
        counters.setText("Received " + item.getReceived() + "   Sent " + item.getSent() + "   Errors " + item.getErrors());
        startStop.setText(running ? "Stop" : "Start");
    }

    /**
     * Draws the border of a selected or unselected virt, as the selection model has it.
     */
    public void showSelection() {
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(selectionModel.isSelected(item) ? SELECTED : UNSELECTED, 2),
                BorderFactory.createEmptyBorder(6, 8, 6, 8)));
    }

    private void popup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            JPopupMenu menu = createPopup();
            if (menu != null) {
                menu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * The context menu of the virt; null for none.
     */
    protected abstract JPopupMenu createPopup();

    /**
     * On a double click.
     */
    protected abstract void open();
}

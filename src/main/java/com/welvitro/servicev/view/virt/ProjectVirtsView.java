package com.welvitro.servicev.view.virt;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.impl.discovery.DiscoveryView;
import com.welvitro.servicev.core.engine.impl.soapui.SoapUIVirtFactory;
import com.welvitro.servicev.model.virt.VirtType;
import com.welvitro.servicev.view.SvpViewFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.HierarchyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * The virtual services of a project, as tiles or as a table (the user switches), run in this
 * desktop. While the project has none, the new-virt view stands in their place. The list is read
 * again whenever the view is shown, on Refresh and after a virt was made here.
 */
public class ProjectVirtsView extends JPanel {

    static final String TILES = "tiles";
    static final String TABLE = "table";
    static final String NEW_VIRT = "new";

    private final SvpViewFactory viewFactory;
    private final SoapUIVirtFactory virtFactory;
    private final WsdlProjectPro project;
    private final CardLayout cards = new CardLayout();
    private final JPanel content = new JPanel(cards);
    private final JToggleButton tilesButton = new JToggleButton("Tiles", true);
    private final JToggleButton tableButton = new JToggleButton("Table");
    private VirtTileView tileView;
    private VirtTableView tableView;
    private NewVirtView newVirtView;

    public ProjectVirtsView(SvpViewFactory viewFactory, SoapUIVirtFactory virtFactory, WsdlProjectPro project) {
        super(new BorderLayout());
        this.viewFactory = viewFactory;
        this.virtFactory = virtFactory;
        this.project = project;
        ButtonGroup mode = new ButtonGroup();
        mode.add(tilesButton);
        mode.add(tableButton);
        tilesButton.addActionListener(e -> refresh());
        tableButton.addActionListener(e -> refresh());
        JButton refresh = new JButton("Refresh");
        refresh.addActionListener(e -> refresh());
        JButton discover = new JButton("Discover...");
        discover.addActionListener(e -> discover());
        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        toolbar.add(tilesButton);
        toolbar.add(tableButton);
        toolbar.add(refresh);
        toolbar.add(discover);
        add(toolbar, BorderLayout.NORTH);
        add(content, BorderLayout.CENTER);
        addHierarchyListener(e -> {
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
                refresh();
            }
        });
        refresh();
    }

    /**
     * Shows the new-virt view when the project has no virt, otherwise the tiles or the table (made
     * on first use) with the project's virts read again.
     */
    public void refresh() {
        if (!hasVirts()) {
            if (newVirtView == null) {
                newVirtView = viewFactory.createNewVirtView(project);
                newVirtView.setOnVirtsChanged(this::refresh);
                content.add(newVirtView, NEW_VIRT);
            }
            show(NEW_VIRT);
        } else if (tableButton.isSelected()) {
            if (tableView == null) {
                tableView = viewFactory.createVirtTableView(virtFactory, Target.LOCAL, project, null, null);
                content.add(tableView, TABLE);
            } else {
                tableView.refresh();
            }
            show(TABLE);
        } else {
            if (tileView == null) {
                tileView = viewFactory.createVirtTileView(virtFactory, Target.LOCAL, project, null, null);
                content.add(tileView, TILES);
            } else {
                tileView.refresh();
            }
            show(TILES);
        }
    }

    private boolean hasVirts() {
        for (GenericMockService<?, ?> mockService : project.getAllMockServices().values()) {
            if (mockService instanceof SvpMockService) {
                return true;
            }
        }
        return false;
    }

    private void show(String card) {
        cards.show(content, card);
        revalidate();
        repaint();
    }

    public VirtTileView getTileView() {
        return tileView;
    }

    public VirtTableView getTableView() {
        return tableView;
    }

    /**
     * Records traffic to make a REST virt in the project; the list is read again once the
     * discovery window closes.
     */
    private void discover() {
        DiscoveryView view = viewFactory.createDiscoveryView(project, VirtType.REST);
        JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(this), "Discover a virtual service");
        dialog.setModal(true);
        dialog.setContentPane(view);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setSize(700, 500);
        UISupport.centerDialog(dialog);
        dialog.setVisible(true);
        view.release();
        refresh();
    }
}

/*
 * Builds the behavior editor of a virt as three tabs: server capacity, network and errors. Each
 * tab gets its own scroll pane, and all three panels share one constraints object, so a change
 * made in one tab acts on the same virt settings the others edit.
 */
package com.welvitro.servicev.view.virt.behavior;

import com.eviware.soapui.ready.virt.constraints.VirtConstraints;
import com.eviware.soapui.ready.virt.constraints.VirtConstraintsImpl;
import com.eviware.soapui.support.CommonJScrollPane;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The behavior of a virt: server capacity, network and errors, each panel editing the virt's
 * constraints directly.
 */
public class VirtBehaviorView extends JPanel {

	public VirtBehaviorView(VirtConstraints virtConstraints) {
		super(new BorderLayout());
		// The constraints passed in must be a VirtConstraintsImpl, or this cast fails before any
		// tab is built.
		VirtConstraintsImpl constraints = (VirtConstraintsImpl) virtConstraints;
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Server Capacity", new CommonJScrollPane(new HardwarePanel(constraints)));
		tabs.addTab("Network", new CommonJScrollPane(new NetworkPanel(constraints)));
		tabs.addTab("Errors", new CommonJScrollPane(new ErrorsPanel(constraints)));
		add(tabs, BorderLayout.CENTER);
	}
}

/*
 * Applies one server capacity preset to a virt's constraints when its radio button fires. The
 * preset's values are fixed at construction, and each action writes max pool, core pool and
 * minimum response delay, in that order.
 */
package com.welvitro.servicev.view.virt.behavior;

import com.eviware.soapui.ready.virt.constraints.VirtConstraintsImpl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Writes a server capacity preset into the constraints when its radio button is chosen.
 */
public class ServerCapacityActionListener implements ActionListener {
	private final VirtConstraintsImpl constraints;
	private final int maxThreads;
	private final int minThreads;
	private final long responseDelay;

	/**
	 * Max threads come before min threads in this argument list.
	 */
	public ServerCapacityActionListener(VirtConstraintsImpl constraints, int maxThreads, int minThreads, long responseDelay) {
		this.constraints = constraints;
		this.maxThreads = maxThreads;
		this.minThreads = minThreads;
		this.responseDelay = responseDelay;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		constraints.setMaxThreadPoolCapacity(maxThreads);
		constraints.setCorePoolCapacity(minThreads);
		constraints.setMinApplicationDelay(responseDelay);
	}
}

package com.welvitro.servicev.view.virt.model;

import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.model.VirtController;

/**
 * A virt as shown in the virt views: the item and the controller that starts and stops it.
 */
public class VirtItemWrapper {
	private final VirtItem virtItem;
	private final VirtController virtController;

	public VirtItemWrapper(VirtItem virtItem, VirtController virtController) {
		this.virtItem = virtItem;
		this.virtController = virtController;
	}

	public VirtItem getVirtItem() {
		return virtItem;
	}

	public VirtController getVirtController() {
		return virtController;
	}
}

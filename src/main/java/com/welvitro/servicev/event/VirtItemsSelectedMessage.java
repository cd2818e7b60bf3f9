package com.welvitro.servicev.event;

import com.welvitro.servicev.view.virt.model.VirtItemWrapper;

import java.util.List;

/**
 * Posted by the virt views when the user selects virts there; the list is the whole new selection
 * (empty when nothing is selected).
 */
public class VirtItemsSelectedMessage implements SvpMessage {
	private final List<VirtItemWrapper> virtItemsList;

	public VirtItemsSelectedMessage(List<VirtItemWrapper> virtItemsList) {
		this.virtItemsList = virtItemsList;
	}

	public List<VirtItemWrapper> getVirtItemsList() {
		return virtItemsList;
	}
}

/*
 * Builds virtual items for JMS mock services: only JmsMockService instances are accepted, and each
 * call creates a fresh JmsVirt tied to the listener registry, wraps it with the engine in a
 * LocalJmsVirtItem and initialises the item before returning it.
 */
package com.welvitro.servicev.core.engine.impl.jms;

import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.google.inject.Singleton;
import com.welvitro.servicev.core.builder.VirtItemBuilder;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.model.impl.JmsMockService;
import com.welvitro.servicev.core.virt.custom.LocalJmsVirtItem;

@Singleton
public class HermesJmsVirtItemBuilder implements VirtItemBuilder<JmsMockService> {
	public HermesJmsVirtItemBuilder() {
	}

	public boolean canCreateVirtItemFor(SvpMockService mockItem) {
		return mockItem instanceof JmsMockService;
	}

	public VirtItem createVirtItem(SvpEngine virtEngine,
			JmsMockService mockItem, ListenerRegistry listenerRegistry) {

		// The JmsVirt constructor installs its own runner facade on mockItem, so each build
		// replaces the runner the service exposes.
		Virt jmsVirt = new JmsVirt(mockItem, listenerRegistry);
		LocalJmsVirtItem jmsVirtItem = new LocalJmsVirtItem(mockItem, virtEngine, jmsVirt);
		jmsVirtItem.init();
		return jmsVirtItem;
	}
}

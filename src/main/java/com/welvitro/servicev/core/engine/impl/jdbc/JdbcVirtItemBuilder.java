/*
 * Builds the runnable virtual item for JDBC mock services: canCreateVirtItemFor accepts only
 * JdbcMockService instances, and createVirtItem wraps the service in a JdbcVirt bound to the
 * listener registry, then hands that and the engine to a LocalJdbcVirtItem.
 */
package com.welvitro.servicev.core.engine.impl.jdbc;

import com.eviware.soapui.ready.virt.SvpMockService;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.google.inject.Singleton;
import com.welvitro.servicev.core.builder.VirtItemBuilder;
import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockService;
import com.welvitro.servicev.core.virt.jdbc.LocalJdbcVirtItem;

@Singleton
public class JdbcVirtItemBuilder implements VirtItemBuilder<JdbcMockService> {

	public JdbcVirtItemBuilder() {
	}

	public boolean canCreateVirtItemFor(SvpMockService mockItem) {
		return mockItem instanceof JdbcMockService;
	}

	public VirtItem createVirtItem(SvpEngine virtEngine,
			JdbcMockService mockItem, ListenerRegistry listenerRegistry) {

		final JdbcVirt jdbcVirt = new JdbcVirt(mockItem, listenerRegistry);
		LocalJdbcVirtItem jmsVirtItem = new LocalJdbcVirtItem(mockItem, virtEngine, jdbcVirt);
		// init runs before the item is returned, so callers always receive an initialised item.
		jmsVirtItem.init();
		return jmsVirtItem;
	}
}

/*
 * Runs a JDBC virtual service by delegating its run step to a JdbcVirtConnector and shutting that
 * connector down when the runner stops.
 */
package com.welvitro.servicev.core.engine.impl.jdbc;

import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.engine.impl.AbstractVirtRunner;
import com.welvitro.servicev.core.model.impl.jms.MessageRoute;
import com.welvitro.servicev.jdbc.driver.JdbcVirtConnector;

import java.io.IOException;

public class JdbcVirtRunner extends AbstractVirtRunner<JdbcVirt, MessageRoute> {

    private final JdbcVirtConnector connector;

    public JdbcVirtRunner(JdbcVirt jmsCustomMockService, JdbcVirtConnector connector, ReadyApiEventBus readyApiEventBus) {
        super(jmsCustomMockService,readyApiEventBus);
        this.connector = connector;
    }

    public void doRun() throws IOException {
        // Any IOException from the connector propagates to the caller unchanged.
        connector.doRun();
    }

    @Override
    public void onStop() {
        // Superclass stop handling runs first; a failing connector shutdown is only printed, so
        // onStop never throws.
        super.onStop();
        try {
            connector.shutdown();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}

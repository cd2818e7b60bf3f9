package com.welvitro.servicev.core.virt.jdbc;

import com.welvitro.servicev.core.engine.SvpEngine;
import com.welvitro.servicev.core.engine.impl.jdbc.JdbcVirt;
import com.welvitro.servicev.core.model.impl.jdbc.JdbcMockService;
import com.welvitro.servicev.core.virt.LocalVirtItem;

/**
 * A JDBC virt of the project, served by the JDBC engine of this program.
 */
public class LocalJdbcVirtItem extends LocalVirtItem<JdbcVirt> {

    public LocalJdbcVirtItem(JdbcMockService mockService, SvpEngine svpEngine, JdbcVirt virt) {
        super(mockService, svpEngine, virt);
    }

    /**
     * The URL a client gives the virt driver, for example jdbc:servicev://localhost:10080.
     */
    @Override
    public String getUrl() {
        return "jdbc:servicev://localhost:" + virt.getPort();
    }
}

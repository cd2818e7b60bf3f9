package com.welvitro.servicev.core.model;

import com.eviware.soapui.model.mock.GenericMockService;

/**
 * A virt that listens on a TCP port of its own.
 */
public interface TcpVirt {

    GenericMockService getGenericMockService();

    int getPort();

    void setPort(int port);

    /**
     * First port tried when a free port is looked for on deployment.
     */
    int getDefaultStartingPort();
}

/*
 * Contract for an HTTP-served virt: its port and path, a settable port, and start and stop
 * callbacks.
 */
package com.welvitro.servicev.model.http;

import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.model.http.impl.HttpVirtRunner;

/**
 * Basic HTTP virt interface
 * 
 * 
 */
public interface HttpVirt extends Virt {

    int getPort();

    String getPath();

    void onStart(HttpVirtRunner httpVirtRunner);

    void onStop();

    void setPort(int port);

}

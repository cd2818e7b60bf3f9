/*
 * Status of a start call plus whether the virt started. The status-only constructor leaves started
 * false.
 */
package com.welvitro.servicev.server.proxy.response;

public class StartVirtResponse extends SvpProxyResponse {

    private boolean started;

    public StartVirtResponse(Response response) {
        super(response);
    }

    public StartVirtResponse(Response response, boolean started) {
        super(response);
        this.started = started;
    }

    public boolean isStarted() {
        return started;
    }
}

/*
 * Status of a stop call. stopped stays false until setStopped is called on the built response.
 */
package com.welvitro.servicev.server.proxy.response;

public class StopVirtResponse extends SvpProxyResponse {

    private boolean stopped;

    public StopVirtResponse(Response response) {
        super(response);
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
}

/*
 * Contract for an HTTP virtual service built on the TCP virt type. It adds accessors for secure
 * mode, base path, routing to an endpoint, handling of unmatched operations, a limit on routed
 * responses, recording and CORS. It also exposes the port-and-path mapping that is compared
 * between services to detect path clashes.
 */
package com.welvitro.servicev.core.model.http;

import com.welvitro.servicev.core.model.TcpVirt;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.model.http.impl.HttpVirtRunner;

public interface HttpVirt extends TcpVirt, Virt<HttpVirtRunner, HttpVirtRequest> {
    int DEFAULT_STARTING_PORT = 8090;

    boolean isHttpSecure();
    void setHttpSecure(boolean isHttpSecure);

    String getPath();
    void setPath(String path);

    boolean isRouteModeEnabled();
    void setRouteModeEnabled(boolean state);
    String getRouteEndpoint();
    void setRouteEndpoint(String endpoint);

    boolean isRouteUnmatchedOperation();
    void setRouteUnmatchedOperation(boolean state);

    boolean isAddUnmatchedOperation();
    void setAddUnmatchedOperation(boolean state);

    boolean isRouteToLiveOperation();
    void setRouteToLiveOperation(boolean state);

    int getMaxNumberOfRoutedResponses();
    void setMaxNumberOfRoutedResponses(int maxNumberOfRoutedResponses);

    boolean isRecordedForConditionalMatch();
    void setRecordedForConditionalMatch(boolean state);

    /**
     * Returns the literal 8090 rather than reading DEFAULT_STARTING_PORT, so changing the constant
     * alone does not change this default.
     */
    @Override
    default int getDefaultStartingPort() { return 8090; }

    boolean isCorsEnabled();

    HttpVirtMapping getMapping();
}

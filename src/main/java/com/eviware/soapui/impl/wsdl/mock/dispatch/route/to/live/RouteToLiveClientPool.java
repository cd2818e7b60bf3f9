package com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live;

import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Gives the HTTP client that sends requests on to the live service.
 */
public interface RouteToLiveClientPool {
	CloseableHttpClient getHttpClient();
}

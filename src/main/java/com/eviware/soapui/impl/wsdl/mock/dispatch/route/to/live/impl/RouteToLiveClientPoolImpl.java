/*
 * Single RouteToLiveClientPool that keeps no client of its own and hands out the HTTP client from
 * HttpClientSupport. Instances are obtained only through singleton(), because the constructor is
 * private.
 */
package com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live.impl;

import com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live.RouteToLiveClientPool;
import com.eviware.soapui.impl.wsdl.support.http.HttpClientSupport;

import org.apache.http.impl.client.CloseableHttpClient;

/**
 * The shared, pooled client of HttpClientSupport.
 */
public final class RouteToLiveClientPoolImpl implements RouteToLiveClientPool {
	private static final RouteToLiveClientPoolImpl INSTANCE = new RouteToLiveClientPoolImpl();

	private RouteToLiveClientPoolImpl() {
	}

	public static RouteToLiveClientPoolImpl singleton() {
		return INSTANCE;
	}

	/**
	 * Nothing is cached here; each call asks HttpClientSupport again.
	 */
	public CloseableHttpClient getHttpClient() {
		return HttpClientSupport.getHttpClient();
	}
}

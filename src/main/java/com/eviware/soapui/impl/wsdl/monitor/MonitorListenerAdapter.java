package com.eviware.soapui.impl.wsdl.monitor;

import com.eviware.soapui.impl.wsdl.WsdlProject;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import org.apache.http.HttpRequest;

/**
 * Listener of proxied (routed) requests; override the events of interest, the others do nothing.
 */
public class MonitorListenerAdapter {
	/**
	 * Called before the request goes to the live service; the outgoing request may still be
	 * changed.
	 */
	public void beforeProxy(WsdlProject project, ServletRequest request, ServletResponse response, HttpRequest httpRequest) {
	}

	/**
	 * Called once the live service has answered and the answer was passed on to the client.
	 */
	public void afterProxy(WsdlProject project, ServletRequest request, ServletResponse response, HttpRequest httpRequest,
			WsdlMonitorMessageExchange capturedData) {
	}
}

/*
 * Holds the registered listeners and fans out each proxied request's two events to them.
 * HttpVirtRequestRouter fires beforeProxy just before sending to the live service and afterProxy
 * once the answer has been stored in the mock result.
 */
package com.eviware.soapui.impl.wsdl.monitor;

import com.eviware.soapui.impl.wsdl.WsdlProject;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passes the events of a proxied request to the registered monitor listeners, in registration
 * order. A failing listener is logged and does not stop the others.
 */
public class SoapMonitorListenerCallBack {
	private static final Logger log = LoggerFactory.getLogger(SoapMonitorListenerCallBack.class);

	/**
	 * Iteration works on a snapshot, so a listener may add or remove listeners during a fire
	 * without a ConcurrentModificationException; the change applies from the next fire on. Adding
	 * the same listener twice registers it twice, and remove drops one occurrence.
	 */
	private final List<MonitorListenerAdapter> listeners = new CopyOnWriteArrayList<>();

	public void addSoapMonitorListener(MonitorListenerAdapter listener) {
		listeners.add(listener);
	}

	public void removeSoapMonitorListener(MonitorListenerAdapter listener) {
		listeners.remove(listener);
	}

	public void fireBeforeProxy(WsdlProject project, ServletRequest request, ServletResponse response, HttpRequest httpRequest) {
		for (MonitorListenerAdapter listener : listeners) {
			try {
				listener.beforeProxy(project, request, response, httpRequest);
			} catch (RuntimeException e) {
				log.error("Monitor listener failed before proxying a request", e);
			}
		}
	}

	public void fireAfterProxy(WsdlProject project, ServletRequest request, ServletResponse response, HttpRequest httpRequest,
			WsdlMonitorMessageExchange capturedData) {
		for (MonitorListenerAdapter listener : listeners) {
			try {
				listener.afterProxy(project, request, response, httpRequest, capturedData);
			} catch (RuntimeException e) {
				log.error("Monitor listener failed after proxying a request", e);
			}
		}
	}
}

package com.eviware.soapui.impl.support;

/**
 * A mock service that listens on a plain socket (TCP, JDBC) at a host and port of its own.
 */
public interface TcpMockService {
	String getHost();

	int getPort();

	void setPort(int port);
}

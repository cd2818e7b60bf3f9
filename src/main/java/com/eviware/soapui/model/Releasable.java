package com.eviware.soapui.model;

/**
 * Something that holds resources (listeners, connections, threads) and frees them on release.
 */
public interface Releasable {
	void release();
}

package com.eviware.soapui.model.iface;

/**
 * A file or part attached to a request or response.
 */
public interface Attachment {
	String getName();

	String getContentType();

	String getContentID();

	long getSize();
}

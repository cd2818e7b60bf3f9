package com.eviware.soapui.model.iface;

/**
 * An interface that belongs to a dotted package (a gRPC service's proto package, say); the
 * navigator shows it under that package's nodes.
 */
public interface PackagedInterface {
	String getPackage();
}

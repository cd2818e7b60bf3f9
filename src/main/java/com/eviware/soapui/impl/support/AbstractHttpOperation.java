package com.eviware.soapui.impl.support;

import com.eviware.soapui.model.iface.Operation;

/**
 * An operation whose requests are sent over HTTP (the parent of an AbstractHttpRequest).
 */
public interface AbstractHttpOperation extends Operation {
}

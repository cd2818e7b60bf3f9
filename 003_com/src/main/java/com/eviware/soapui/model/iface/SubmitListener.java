package com.eviware.soapui.model.iface;

/**
 * Hears the submits of a request.
 */
public interface SubmitListener {
}

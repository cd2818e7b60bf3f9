package com.eviware.soapui.impl.wsdl.submit.transports.jms;

import jakarta.jms.DeliveryMode;

/**
 * JMS header names and values as written in message settings.
 */
public final class JMSHeader {
	public static final String PERSISTENT = "PERSISTENT";
	public static final String NON_PERSISTENT = "NON_PERSISTENT";

	private JMSHeader() {
	}

	/**
	 * NON_PERSISTENT (any case) gives non-persistent delivery; anything else persistent, the JMS
	 * default.
	 */
	public static int convertDeliveryMode(String deliveryMode) {
		return NON_PERSISTENT.equalsIgnoreCase(deliveryMode) ? DeliveryMode.NON_PERSISTENT : DeliveryMode.PERSISTENT;
	}
}

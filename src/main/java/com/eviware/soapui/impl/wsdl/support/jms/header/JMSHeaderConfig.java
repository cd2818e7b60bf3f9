package com.eviware.soapui.impl.wsdl.support.jms.header;

/**
 * The JMS headers a request sends over a JMS endpoint (JMSCorrelationID, JMSReplyTo, ...).
 */
public class JMSHeaderConfig {
}

package com.eviware.soapui.impl.wsdl.support.jms.property;

/**
 * The JMS message properties a request sends over a JMS endpoint.
 */
public class JMSPropertiesConfig {
}

package com.eviware.soapui.impl.wsdl.submit.transports.jms.util;

import com.eviware.soapui.model.ModelItem;

import hermes.Hermes;

import javax.naming.NamingException;

/**
 * Lookup of HermesJMS sessions for JMS endpoints. HermesJMS is not supported anymore: every
 * lookup is refused, and JMS routes have to use a direct (JNDI) connection.
 */
public final class HermesUtils {
	public static final String HERMES_NOT_SUPPORTED = "HermesJMS is not supported anymore. Direct Connection should be used.";

	private HermesUtils() {
	}

	/**
	 * Always fails with a NamingException naming the session.
	 */
	public static Hermes getHermes(ModelItem project, String sessionName) throws NamingException {
		throw new NamingException("Cannot open HermesJMS session '" + sessionName + "' of project '"
				+ (project == null ? null : project.getName()) + "': " + HERMES_NOT_SUPPORTED);
	}
}

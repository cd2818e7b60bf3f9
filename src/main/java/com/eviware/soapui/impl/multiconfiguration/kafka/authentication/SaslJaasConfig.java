/*
 * Builds the value of Kafka's "sasl.jaas.config" property for plain SASL login from a basic-auth
 * entry. The value is the login module class name followed by the quoted username and password,
 * and toString returns the same text. A null entry gives an empty string.
 */
package com.eviware.soapui.impl.multiconfiguration.kafka.authentication;

import com.eviware.soapui.impl.AuthRepository.AuthEntries;

import org.apache.kafka.common.security.plain.PlainLoginModule;

public class SaslJaasConfig
{
	private AuthEntries.BasicAuthEntry authEntry;

	public SaslJaasConfig(AuthEntries.BaseAuthEntry authEntry) {
		this.authEntry = (AuthEntries.BasicAuthEntry) authEntry;
	}

	public String getName() {
		return "sasl.jaas.config";
	}

	public String getValue() {
		if (authEntry == null) {
			return "";
		} else {
			return PlainLoginModule.class.getName() + " required username=\"" +
					escape(authEntry.getUsername()) +
					"\" password=\"" +
					escape(authEntry.getPassword()) + "\";";
		}
	}

	@Override
	public String toString() {
		return getValue();
	}

	private static String escape(String value) {
		// Backslashes are doubled before quotes are escaped, so the added escapes are not doubled
		// again; for example, a"b\c becomes a\"b\\c and stays inside its quotes.
		return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}

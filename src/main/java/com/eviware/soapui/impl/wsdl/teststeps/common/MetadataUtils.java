package com.eviware.soapui.impl.wsdl.teststeps.common;

import com.eviware.soapui.support.types.StringToStringMap;

/**
 * The metadata of a message (headers, JMS properties) in the XML form assertions work on.
 */
public final class MetadataUtils {
	private MetadataUtils() {
	}

	public static String createAssertableMetadata(StringToStringMap metadata) {
		return (metadata == null ? new StringToStringMap() : metadata).toXml();
	}
}

/*
 * Helpers that build the JSON text sent over the websocket. SocketInfo gives the lowercase "type"
 * value, addResourcePadding wraps a payload in a type/payload envelope, and streamingToString
 * turns a JAX-RS StreamingOutput into a String.
 */
package com.welvitro.virtserver.resources.websocket;

import jakarta.ws.rs.core.StreamingOutput;

import java.io.IOException;

import org.apache.commons.io.output.StringBuilderWriter;
import org.apache.commons.io.output.WriterOutputStream;

public class SocketOutput {

	public enum SocketInfo {
		UPDATEDEPLOYMENT("updatedeployment"),
		INFO("info"),
		TAGS("tags"),
		DEPLOYMENTTAGS("deploymenttags"),
		REMOVEDEPLOYMENT("removedeployment"),
		SLMLICENSELOST("slmlicenselost"),
		SLMLICENSERECOVERED("slmlicenserecovered"),
		SLMLICENSEINSTALLED("slmlicenseinstalled"),
		SLMLICENSEUNINSTALLED("slmlicenseuninstalled");

		private final String tag;

		SocketInfo(String tag) {
			this.tag = tag;
		}

		/**
		 * The lowercase tag is what goes into the envelope's "type" field, e.g. TAGS prints as
		 * "tags".
		 */
		public String toString() {
			return tag;
		}
	}

	/**
	 * Writes the output into a byte stream that decodes into a StringBuilder, then returns the
	 * builder's text.
	 */
	public static String streamingToString(StreamingOutput streamingOutput) throws IOException {
		StringBuilderWriter stringBuilderWriter = new StringBuilderWriter();
		WriterOutputStream writerOutputStream = new WriterOutputStream(stringBuilderWriter);
		streamingOutput.write(writerOutputStream);
		return stringBuilderWriter.toString();
	}

	/**
	 * The payload is spliced in unquoted, so it must already be JSON; e.g. (TAGS, "[]") yields
	 * {"type":"tags",\n"payload":[]\n}.
	 */
	public static String addResourcePadding(SocketInfo socketInfo, String payload) {
		return "{\"type\":\"" + socketInfo.toString() + "\",\n"
				+ "\"payload\":" + payload + "\n"
				+ "}";
	}

	public static String addDeploymentTagsPadding(String deploymentID, String tagsAsJson) {
		return "{\"deploymentID\":\"" + deploymentID + "\",\n"
				+ "\"tags\":" + tagsAsJson + "\n"
				+ "}";
	}
}

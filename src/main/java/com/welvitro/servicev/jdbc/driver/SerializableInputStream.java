/*
 * Wraps a byte array as a serializable InputStream. Only the array is serialized; the transient
 * stream is built on the first read, so a deserialized copy reads from the start. toString shows
 * an MD5 digest instead of the bytes.
 */
package com.welvitro.servicev.jdbc.driver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class SerializableInputStream extends InputStream implements Serializable {

	private transient ByteArrayInputStream internalStream;

	private byte[] buffer;

	@SuppressWarnings("unused")
	private SerializableInputStream() {
	}

	SerializableInputStream(byte[] buf) {
    	buffer = buf;
    }

	@Override
	public int read() throws IOException {
		if (internalStream == null) {
			internalStream = new ByteArrayInputStream(buffer);
		}
		return internalStream.read();
	}

	@Override
    public String toString() {
    	return "BINARY(" + Hasher.computeMD5Hash(buffer) + ")";
    }
}

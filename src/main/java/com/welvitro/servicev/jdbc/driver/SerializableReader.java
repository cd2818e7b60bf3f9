/*
 * Wraps a String as a serializable Reader. Only the string is serialized, and the transient
 * StringReader is built on the first read, so a deserialized copy reads from the start. toString
 * prints an MD5 digest of the UTF-8 bytes instead of the text.
 */
package com.welvitro.servicev.jdbc.driver;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

public class SerializableReader extends Reader implements Serializable {

	private String string;

	private transient StringReader reader;

	public SerializableReader() {
		super("");
	}

	SerializableReader(String string) {
		this.string = string;
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		if (reader == null) {
			reader = new StringReader(string);
		}
		return reader.read(cbuf, off, len);
	}

	@Override
	public void close() throws IOException {
		// does nothing
	}

	@Override
	public String toString() {
		try {
	    	return "TEXT(" + Hasher.computeMD5Hash(string.getBytes("UTF-8")) + ")";
		}
		catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			return "TEXT()"; // shouldn't happen
		}
	}
}

/*
 * An NClob whose characters live in a SerialClob, which is replaced by a new one whenever a write
 * needs more room. setString writes in place, fills an empty clob, or splits text between an
 * in-place overwrite and an appended remainder; the writer from setCharacterStream rebuilds the
 * whole clob on every write. Mutations clear the cached toString text, and equals and hashCode go
 * by the underlying SerialClob.
 */
package com.welvitro.servicev.jdbc.driver;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import javax.sql.rowset.serial.SerialClob;
import javax.sql.rowset.serial.SerialException;

public class LocalClob implements NClob, Serializable, Cloneable {

    private SerialClob serialClob;
    private String stringRepresentation = null;

	LocalClob() {
		try {
			serialClob = new SerialClob(new char[]{});
		}
		catch (SQLException e) {
			throw new Error("Couldn't create SerialClob", e);
		}
	}

	@Override
	public long length() throws SerialException {
		return serialClob.length();
	}

	@Override
	public Reader getCharacterStream() throws SerialException {
		return serialClob.getCharacterStream();
	}

	@Override
	public InputStream getAsciiStream() throws SerialException, SQLException {
		return serialClob.getAsciiStream();
	}

	@Override
	public String getSubString(long position, int length)
			throws SerialException {
		return serialClob.getSubString(position, length);
	}

	@Override
	public long position(String substring, long start) throws SerialException,
			SQLException {
		return serialClob.position(substring, start);
	}

	@Override
	public long position(Clob substring, long start) throws SerialException,
			SQLException {
		return serialClob.position(substring, start);
	}

	@Override
	public int setString(long position, String text) throws SerialException {
		// An empty clob takes the whole text as its content, whatever position is given.
		if (length() == 0) {
			try {
				rebuildClob(text);
				return text.length();
			} catch (SQLException e) {
				throw new Error(e);
			}
		}
		long internalPosition = position-1l;
		// Text running past the end is split: the part that fits is written in place, then the
		// rest is appended by rebuilding. For example, "abcde" with position 4 and text "XYZ"
		// copies 2 chars to get "abcXY", then rebuilds "abcXYZ" and returns 3. A position more
		// than one past the end makes numberOfCharsToCopy negative and fails.
		if (serialClob.length() < internalPosition + text.length()) {
			int numberOfCharsToCopy = (int)length()-(int)internalPosition;
			if (numberOfCharsToCopy < 0) {
				throw new SerialException("Invalid position in CLOB object set");
			}
			if (numberOfCharsToCopy > 0) {
				serialClob.setString(position, text.substring(0, numberOfCharsToCopy), 0, numberOfCharsToCopy);
                stringRepresentation = null;
			}
			String oldValue = getSubString(1, (int)length());
			try {
				String string = oldValue + text.substring(numberOfCharsToCopy);
				rebuildClob(string);
				return text.length();
			}
			catch (SQLException e) {
				throw new Error(e);
			}
		}
		// Text that ends within the current content overwrites it in place without changing the
		// length.
		int length = serialClob.setString(position, text);
		stringRepresentation = null;
		return length;
	}

	private void rebuildClob(String string) throws SQLException {
		serialClob = new SerialClob(string.toCharArray());
		stringRepresentation = null;
	}

	@Override
	public int setString(long position, String str, int offset, int length)
			throws SerialException {
		// Unlike the two-argument setString, this passes straight to SerialClob without growing
		// the clob first.
		int stringLength = serialClob.setString(position, str, offset, length);
		stringRepresentation = null;
		return stringLength;
	}

	@Override
	public OutputStream setAsciiStream(long position) throws SerialException,
			SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public Writer setCharacterStream(long position) throws SerialException,
			SQLException {
		return new ClobWriter(position);
	}

	@Override
	public void truncate(long length) throws SerialException {
		serialClob.truncate(length);
        stringRepresentation = null;
	}

	@Override
	public Reader getCharacterStream(long position, long length)
			throws SQLException {
		return serialClob.getCharacterStream(position, length);
	}

	@Override
	public void free() throws SQLException {
		serialClob.free();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof LocalClob && serialClob.equals(((LocalClob) obj).serialClob)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return serialClob.hashCode();
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

    /**
     * Holds the characters before the start position plus everything written; after each write the
     * clob becomes that text followed by the part of originalString beyond it. For example, with
     * "hello" and position 3, writing "XY" gives "heXY" plus tail "o", so "heXYo".
     */
    private class ClobWriter extends StringWriter {
	    private final String originalString;

	    public ClobWriter(long position) throws SerialException {
			// An empty clob written at position 1 keeps nothing, so the written text is the whole
			// content.
			if (position > 1 || length() > 0) {
				// originalString is set before the prefix is appended because StringWriter.append
				// goes through the overridden write(String), whose rebuild already reads
				// originalString.
				originalString = getSubString(1, (int)length());
				append(getSubString(1, (int)position-1));
			}
	        else {
		        originalString = "";
		    }
	    }

	    @Override
	    public void write(int c) {
		    super.write(c);
		    regenerateClob();
	    }

	    private void regenerateClob() {
		    serialClob = toNewClob();
		    stringRepresentation = null;
	    }

	    @Override
	    public void write(char[] chars, int off, int len) {
		    super.write(chars, off, len);
		    regenerateClob();
	    }

	    private SerialClob toNewClob() {
			String currentContent = toString();
			String tail = originalString.length()>currentContent.length()? originalString.substring(currentContent.length()): "";
			return createNewClob(currentContent + tail);
		}

        @Override
        public void write(String string) {
            super.write(string);
		    regenerateClob();
        }

        @Override
        public void write(String string, int offset, int len) {
            super.write(string, offset, len);
	        regenerateClob();
         }
    }

    @Override
    public String toString() {
        if (stringRepresentation == null) {
            try {
                // The hash covers the text encoded by String.getBytes in the platform default
                // charset; if reading or hashing fails, plain "CLOB" is returned and nothing is
                // cached.
                String clobAsString = serialClob.getSubString(1, (int)serialClob.length());
                stringRepresentation = "CLOB(" + Hasher.computeMD5Hash(clobAsString.getBytes()) + ")";
            }
            catch (Exception e) {
                return "CLOB";
            }

		}
		return stringRepresentation;
	}

	private SerialClob createNewClob(String string) {
		try {
			return new SerialClob(string.toCharArray());
		}
		catch (SQLException e) {
			throw new Error(e);
		}
	}

}

/*
 * A Blob that keeps its bytes in a SerialBlob and can be serialized. Reads pass straight through;
 * a write that reaches past the end replaces the SerialBlob with a larger copy, and the stream
 * from setBinaryStream rebuilds it after every write. Each mutation clears the cached toString
 * text, which names the content by a hash.
 */
package com.welvitro.servicev.jdbc.driver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialException;

public class LocalBlob implements Blob, Serializable, Cloneable {
	private SerialBlob serialBlob;

	public LocalBlob() {
		try {
			serialBlob = new SerialBlob(new byte[] {});
		}
		catch (SQLException e) {
			throw new Error(e); // We're not being served bad byte array, can't happen
		}
	}

    public byte[] getBytes(long pos, int length) throws SerialException {
		return serialBlob.getBytes(pos, length);
	}

	public long length() throws SerialException {
		return serialBlob.length();
	}

	public InputStream getBinaryStream() throws SerialException {
		return serialBlob.getBinaryStream();
	}

	public long position(byte[] pattern, long start) throws SerialException,
			SQLException {
		return serialBlob.position(pattern, start);
	}

	public long position(Blob pattern, long start) throws SerialException,
			SQLException {
		return serialBlob.position(pattern, start);
	}

    /**
     * Cache for toString, set back to null whenever the content changes so that the hash is
     * recomputed.
     */
    private String stringRepresentation;

    public int setBytes(long pos, byte[] bytes) throws SerialException,
			SQLException {
        stringRepresentation = null;
		return setBytes(pos, bytes, 0, bytes.length);
	}

	public int setBytes(long pos, byte[] bytes, int offset, int length)
			throws SerialException, SQLException {
		// Grows the blob when the write reaches past its end. For example, with 3 bytes stored,
		// pos 5 and length 2 give requiredSize 6, so a 6-byte array takes the 3 old bytes, keeps a
		// zero at byte 4, and the new bytes then fill bytes 5 and 6.
		long requiredSize = pos + length - 1;
		if (length() < requiredSize) {
			byte[] newBytes = new byte[(int) requiredSize];
			if (length() > 0) {
				System.arraycopy(getBytes(1, (int)length()), 0, newBytes, 0, (int)length());
			}
			serialBlob = new SerialBlob(newBytes);
		}
        stringRepresentation = null;
		return serialBlob.setBytes(pos, bytes, offset, length);
	}

	public OutputStream setBinaryStream(long pos) throws SerialException,
			SQLException {
		return new BlobOutputStream(pos);
	}

    /**
     * Buffers the bytes before the start position plus everything written, and after each write
     * rebuilds the SerialBlob from that buffer followed by whatever original content lies beyond
     * it.
     */
    private class BlobOutputStream extends ByteArrayOutputStream {
	    private byte[] originalContents;

	    public BlobOutputStream(long position) {
		    try {
		        if (length() > 0) {
		            originalContents = serialBlob.getBytes(1, (int)length());
			        super.write(serialBlob.getBytes(1, (int)position-1));
		        }
			    else {
		            originalContents = new byte[0];
		        }
		    }
		    catch (Exception e) {
			    throw new Error(e);
		    }
	    }

	    @Override
	    public synchronized void write(int b) {
		    super.write(b);
		    recreateBlob();
	    }

	    private void recreateBlob() {
		    byte[] currentContents = toByteArray();
		    // For example, with 10 original bytes and position 4, writing 2 bytes gives a 5-byte
		    // buffer, so bytes 6 to 10 come from the original and the blob keeps its length of 10.
		    if (originalContents.length > currentContents.length) {
		        byte[] newArray = new byte[originalContents.length];
			    System.arraycopy(currentContents, 0, newArray, 0, currentContents.length);
		        System.arraycopy(originalContents, currentContents.length, newArray, currentContents.length, newArray.length-currentContents.length);
		        currentContents = newArray;
		    }
		    try {
		        serialBlob = new SerialBlob(currentContents);
		        stringRepresentation = null;
		    }
		    catch (SQLException e) {
			    throw new Error(e);
		    }
	    }

	    @Override
	    public synchronized void write(byte[] b, int off, int len) {
		    super.write(b, off, len);
		    recreateBlob();
	    }



    }

    public void truncate(long length) throws SerialException {
		serialBlob.truncate(length);
		stringRepresentation = null;
	}

	public InputStream getBinaryStream(long pos, long length)
			throws SQLException {
		return serialBlob.getBinaryStream(pos, length);
	}

	public void free() throws SQLException {
		serialBlob.free();
	}

	@Override
	public String toString() {
		// The hash comes from Hasher.computeMD5Hash over the full content; if reading or hashing
		// fails, plain "BLOB" is returned and nothing is cached, so the next call tries again.
		if (stringRepresentation == null) {
			try {
				byte[] bytes = serialBlob.getBytes(1, (int)length());
				stringRepresentation = "BLOB(" + Hasher.computeMD5Hash(bytes) + ")";
			}
			catch (Exception e) {
				return "BLOB";
			}
		}
		return stringRepresentation;
	}
}

/*
 * Copies a Blob or Clob into an in-memory, serializable SerialBlob or SerialClob, refusing objects
 * over fixed size limits. Each conversion checks the length, opens the source stream, fills an
 * array of exactly that length with the matching read-loop helper, and wraps it. Any failure,
 * including the size check, is rethrown as a RuntimeException.
 */
package com.welvitro.servicev.jdbc.driver;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.Clob;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

class Lobs {
    /**
     * The limits are in bytes for Blobs and characters for Clobs. Both fit in an int, so the
     * length casts below cannot overflow once the check has passed.
     */
    private static final int MAX_BLOB_SIZE = 8000000;
    private static final int MAX_CLOB_SIZE = 4000000;

    static Serializable convertToSerialBlob(Blob original) {
        try {
            if (original.length() > MAX_BLOB_SIZE) {
                throw new IllegalArgumentException("Blob size exceeded maximum: " + MAX_BLOB_SIZE);
            }
            try (InputStream blobReader = original.getBinaryStream()) {
                int blobLength = (int) original.length();
                return new SerialBlob(toByteArray(blobReader, blobLength));
            }
        } catch (Exception e) {
            throw new RuntimeException("Error while copying Blob", e);
        }
    }

    /**
     * Loops because read may return fewer bytes than asked: for length 10, reads of 4 and then 6
     * end at offset 10. A stream shorter than length raises EOFException, and any extra bytes are
     * left unread.
     */
    static byte[] toByteArray(InputStream input, int length) throws IOException {
        byte[] content = new byte[length];
        int offset = 0;
        while (offset < length) {
            int read = input.read(content, offset, length - offset);
            if (read < 0) {
                throw new EOFException("Stream ended after " + offset + " of " + length + " bytes");
            }
            offset += read;
        }
        return content;
    }

    static Serializable convertToSerialClob(Clob original) {
        try {
            if (original.length() > MAX_CLOB_SIZE) {
                throw new IllegalArgumentException("Clob size exceeded maximum size: " + MAX_CLOB_SIZE);
            }
            try (Reader clobReader = original.getCharacterStream()) {
                int clobLength = (int) original.length();
                char[] characters = toCharArray(clobReader, clobLength);
                return new SerialClob(characters);
            }
        } catch (Exception e) {
            throw new RuntimeException("Error while copying Clob", e);
        }
    }

    /**
     * Works like toByteArray, but for characters read from a Reader.
     */
    private static char[] toCharArray(Reader reader, int length) throws IOException {
        char[] characters = new char[length];
        int offset = 0;
        while (offset < length) {
            int read = reader.read(characters, offset, length - offset);
            if (read < 0) {
                throw new EOFException("Reader ended after " + offset + " of " + length + " characters");
            }
            offset += read;
        }
        return characters;
    }
}

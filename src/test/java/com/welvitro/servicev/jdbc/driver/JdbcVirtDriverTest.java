/*
 * Checks three parts of the JDBC driver for virts: which URLs it accepts and how a failed connect
 * is reported, copying a LOB stream whose bytes arrive from more than one underlying stream, and
 * overwriting part of a local CLOB through a character stream.
 */
package com.welvitro.servicev.jdbc.driver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.io.Writer;
import java.net.ServerSocket;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class JdbcVirtDriverTest {

    @Test
    void urlNeedsHostAndPortAndAStoppedVirtFails() throws Exception {
        // Loads the driver class so that it is registered with DriverManager before getDriver
        // looks it up by URL.
        Class.forName("com.welvitro.servicev.jdbc.driver.JdbcVirtDriver");
        // getDriver returns a registered driver that accepts this URL, so any URL with a host and
        // a port works for the lookup; the cast expects that driver to be JdbcVirtDriver.
        JdbcVirtDriver driver = (JdbcVirtDriver) DriverManager.getDriver("jdbc:servicev://localhost:12937");
        assertTrue(driver.acceptsURL("jdbc:servicev://virt-host.local:8080"));
        assertFalse(driver.acceptsURL("jdbc:servicev://localhost"));
        // With no port no registered driver accepts the URL, and DriverManager reports that as an
        // SQLException.
        assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:servicev://localhost"));

        int freePort;
        // Binding port 0 lets the OS pick a free port; the socket closes at the end of the block,
        // so nothing listens there when the driver connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        SQLException e = assertThrows(SQLException.class,
                () -> DriverManager.getConnection("jdbc:servicev://localhost:" + freePort));
        assertTrue(e.getMessage().startsWith("Failed to connect to server using URL"));
        // a host that does not resolve fails the same way
        e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:servicev://no-such-host.invalid:" + freePort));
        assertTrue(e.getMessage().startsWith("Failed to connect to server using URL"), e.getMessage());
    }

    @Test
    void aLobArrivingInPartsIsCopiedWhole() throws Exception {
        SequenceInputStream parts = new SequenceInputStream(new ByteArrayInputStream(new byte[] { 1, 2 }),
                new ByteArrayInputStream(new byte[] { 3 }));
        // A SequenceInputStream read returns bytes from one part at a time (here 2, then 1), so
        // toByteArray must keep reading until all 3 requested bytes are in.
        assertArrayEquals(new byte[] { 1, 2, 3 }, Lobs.toByteArray(parts, 3));
    }

    @Test
    void aWriterAtTheStartOfAClobOverwritesWhatItWritesAndKeepsTheRest() throws Exception {
        LocalClob clob = new LocalClob();
        // CLOB positions start at 1, so position 1 is the first character.
        clob.setString(1, "lined");
        // The writer must be closed by the try block before the read below, so that its two
        // characters are in the CLOB; "LI" over "lined" replaces only "li" and leaves "ned".
        try (Writer writer = clob.setCharacterStream(1)) {
            writer.write("LI");
        }
        assertEquals("LIned", clob.getSubString(1, 5));
    }
}

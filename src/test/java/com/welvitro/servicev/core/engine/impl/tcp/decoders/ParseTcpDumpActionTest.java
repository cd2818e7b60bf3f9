/*
 * Writes a capture file of one loopback TCP conversation, runs the import worker on it, and checks
 * the operations it creates. segment builds each Ethernet, IPv4 and TCP frame with pcap4j. The
 * test writes the frames through a dumper on a dead handle, reopens the file offline, and passes
 * that handle and a newline-framed service to the worker's construct method. Sequence and
 * acknowledgment numbers are set so that a server segment counts as a request's answer only when
 * it acknowledges the request's last byte.
 */
package com.welvitro.servicev.core.engine.impl.tcp.decoders;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.ready.virt.mock.CustomMockServiceRegistry;
import com.eviware.x.dialogs.XProgressMonitor;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.servicev.core.builder.TcpMockServiceProvider;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockOperation;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Timestamp;

import org.pcap4j.core.PcapDumper;
import org.pcap4j.core.PcapHandle;
import org.pcap4j.core.Pcaps;
import org.pcap4j.packet.EthernetPacket;
import org.pcap4j.packet.IpV4Packet;
import org.pcap4j.packet.IpV4Rfc791Tos;
import org.pcap4j.packet.TcpPacket;
import org.pcap4j.packet.UnknownPacket;
import org.pcap4j.packet.namednumber.DataLinkType;
import org.pcap4j.packet.namednumber.EtherType;
import org.pcap4j.packet.namednumber.IpNumber;
import org.pcap4j.packet.namednumber.IpVersion;
import org.pcap4j.packet.namednumber.TcpPort;
import org.pcap4j.util.MacAddress;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Capture import: the action's worker (what runs once the action's licence check and file dialog
 * are past) reads a pcap file and turns each request of a TCP conversation into an operation with
 * the answer as its response.
 */
class ParseTcpDumpActionTest {

    /**
     * Ports of the two ends; each segment below passes them in one order or the other to set its
     * direction.
     */
    private static final int CLIENT = 4000;
    private static final int SERVER = 9000;

    /**
     * A fresh directory for the settings file and the capture.
     */
    @TempDir
    Path dir;

    @Test
    void eachRequestOfACaptureBecomesAnOperationWithItsResponse() throws Exception {
        // Settings go to a file under the temp directory, and the registered provider lets the
        // "tcp" type passed below create a TcpVirtMockService.
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(new File(dir.toFile(), "settings.xml").getPath()), true);
        CustomMockServiceRegistry.addProvider(TcpMockServiceProvider.TCP_MOCKSERVICE_TYPE, new TcpMockServiceProvider());
        TcpVirtMockService service = (TcpVirtMockService) new WsdlProjectProFactory().createNew()
                .addNewCustomMockService("tcp", "TCP");
        // One newline strategy frames both directions, so each payload's trailing newline ends a
        // message and is not stored, as the asserts on "PING" and "PONG" show.
        ByteSequenceStrategy lineEnd = new ByteSequenceStrategy(service);
        lineEnd.setBinaryData(new byte[] {'\n'});
        service.setRequestDelimiterStrategy(lineEnd);
        service.setResponseDelimiterStrategy(lineEnd);

        File capture = new File(dir.toFile(), "capture.pcap");
        // A dead handle has no interface; it only supplies the Ethernet link type and the
        // 65536-byte snapshot length for the file the dumper writes.
        try (PcapHandle dead = Pcaps.openDead(DataLinkType.EN10MB, 65536)) {
            PcapDumper dumper = dead.dumpOpen(capture.getPath());
            // Server SYN with sequence 500, acknowledging 1001, the client's next byte; client
            // data then starts at 1001 and server data at 501.
            dumper.dump(segment(SERVER, CLIENT, 500, 1001, true, null), new Timestamp(1));
            // PING\n is 5 bytes, so it covers 1001 to 1005, and only an ack of 1006 marks its end
            // as received.
            dumper.dump(segment(CLIENT, SERVER, 1001, 501, false, "PING\n"), new Timestamp(2));
            // a server segment that does not acknowledge the request's end is not its answer
            dumper.dump(segment(SERVER, CLIENT, 501, 1003, false, "LATE\n"), new Timestamp(3));
            // Ack 1006 = 1001 + 5 matches the end of PING\n, so PONG\n becomes its response.
            dumper.dump(segment(SERVER, CLIENT, 501, 1006, false, "PONG\n"), new Timestamp(4));
            // BYE\n starts at 1006 and acknowledges 506 = 501 + 5 bytes of PONG\n; no server
            // segment follows it.
            dumper.dump(segment(CLIENT, SERVER, 1006, 506, false, "BYE\n"), new Timestamp(5));
            // Closed inside the block so the file is complete before it is reopened below.
            dumper.close();
        }

        try (PcapHandle handle = Pcaps.openOffline(capture.getPath())) {
            // ParseDumpWorker is a nested class whose constructor takes the enclosing action
            // first, so both it and construct are made accessible before the call.
            Class<?> worker = Class.forName(ParseTcpDumpAction.class.getName() + "$ParseDumpWorker");
            Constructor<?> create = worker.getDeclaredConstructor(ParseTcpDumpAction.class, PcapHandle.class,
                    TcpVirtMockService.class);
            create.setAccessible(true);
            Method construct = worker.getMethod("construct", XProgressMonitor.class);
            construct.setAccessible(true);
            // Progress reports are dropped.
            XProgressMonitor monitor = (value, message) -> { };
            // Runs the import on this thread and fills the service before the asserts.
            construct.invoke(create.newInstance(new ParseTcpDumpAction(), handle, service), monitor);
        }

        // Two operations: LATE\n adds none, and PONG is attached to PING rather than stored as an
        // operation of its own.
        assertEquals(2, service.getMockOperationCount());
        TcpMockOperation ping = (TcpMockOperation) service.getMockOperationAt(0);
        assertEquals("PING", new String(ping.getBinaryData(), StandardCharsets.UTF_8));
        assertEquals(1, ping.getMockResponseCount());
        assertEquals("PONG", new String(ping.getMockResponseAt(0).getBinaryData(), StandardCharsets.UTF_8));
        TcpMockOperation bye = (TcpMockOperation) service.getMockOperationAt(1);
        assertEquals("BYE", new String(bye.getBinaryData(), StandardCharsets.UTF_8));
        // BYE has no response because the capture ends without a server segment acknowledging it.
        assertEquals(0, bye.getMockResponseCount());
    }

    private static EthernetPacket segment(int from, int to, long seq, long ack, boolean syn, String payload)
            throws Exception {
        Inet4Address local = (Inet4Address) InetAddress.getByName("127.0.0.1");
        // Ports and numbers are cast to the builder's short and int types, and 4000 and 9000 both
        // fit a short. Every segment sets ACK, and the builder fills in checksums and lengths.
        TcpPacket.Builder tcp = new TcpPacket.Builder().srcPort(TcpPort.getInstance((short) from))
                .dstPort(TcpPort.getInstance((short) to)).sequenceNumber((int) seq).acknowledgmentNumber((int) ack)
                .syn(syn).ack(true).window((short) 1024).srcAddr(local).dstAddr(local)
                .correctChecksumAtBuild(true).correctLengthAtBuild(true)
                .payloadBuilder(payload == null ? null
                        : new UnknownPacket.Builder().rawData(payload.getBytes(StandardCharsets.UTF_8)));
        IpV4Packet.Builder ip = new IpV4Packet.Builder().version(IpVersion.IPV4)
                .tos(IpV4Rfc791Tos.newInstance((byte) 0)).ttl((byte) 64).protocol(IpNumber.TCP).srcAddr(local)
                .dstAddr(local).correctChecksumAtBuild(true).correctLengthAtBuild(true).payloadBuilder(tcp);
        // Fixed MAC addresses; padding brings short frames up to the Ethernet minimum size.
        return new EthernetPacket.Builder().srcAddr(MacAddress.getByName("02:00:00:00:00:01"))
                .dstAddr(MacAddress.getByName("02:00:00:00:00:02")).type(EtherType.IPV4).payloadBuilder(ip)
                .paddingAtBuild(true).build();
    }
}

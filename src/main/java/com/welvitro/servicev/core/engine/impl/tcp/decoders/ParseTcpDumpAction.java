/*
 * Imports a packet capture file into a TCP virtual service. The user picks a dump, pcap4j opens it
 * offline, and a cancellable worker walks every packet in it. Client and server ports are learned
 * from the SYN-ACK. Client payloads go through the service's request delimiter strategy, and
 * server payloads that acknowledge the latest client segment go through its response delimiter
 * strategy. Each decoded request is matched to an existing operation or becomes a new one, and
 * each decoded response is attached to the operation from the most recent request, so requests
 * must be decoded before their responses. Two stub sessions give the decoders a place to keep
 * partial data between packets.
 */
package com.welvitro.servicev.core.engine.impl.tcp.decoders;

import com.eviware.soapui.actions.support.LicensedAbstractSoapUIAction;
import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.x.dialogs.Worker;
import com.eviware.x.dialogs.XProgressDialog;
import com.eviware.x.dialogs.XProgressMonitor;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.servicev.core.engine.impl.tcp.handlers.TcpUtils;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockOperation;
import com.welvitro.servicev.core.model.impl.tcp.TcpMockResponse;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.filterchain.IoFilterChain;
import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.service.IoService;
import org.apache.mina.core.service.TransportMetadata;
import org.apache.mina.core.session.AbstractIoSessionConfig;
import org.apache.mina.core.session.DefaultIoSessionDataStructureFactory;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.session.IoSessionAttributeMap;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.core.write.WriteRequestQueue;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.pcap4j.core.NotOpenException;
import org.pcap4j.core.PcapHandle;
import org.pcap4j.core.PcapNativeException;
import org.pcap4j.core.Pcaps;
import org.pcap4j.packet.Packet;
import org.pcap4j.packet.TcpPacket;

/**
 * Action offered on TCP virtual services. The worker, both decoder outputs and the stub sessions
 * are inner classes, so they share lastCreatedOperation on this instance.
 */
@ActionConfiguration(targetType = TcpVirtMockService.class)
public class ParseTcpDumpAction extends LicensedAbstractSoapUIAction<TcpVirtMockService> {

    private static final MessageSupport messages = MessageSupport.getMessages(ParseTcpDumpAction.class);

    /**
     * Operation chosen or created for the most recently decoded request, and the one the response
     * output attaches responses to. It is an instance field that nothing here resets, so it keeps
     * its value from one run of perform to the next.
     */
    private TcpMockOperation lastCreatedOperation;

    public ParseTcpDumpAction() {
        // Title and description come from the message bundle, and the action is tied to the
        // ServiceV licensed module.
        super(messages.get("ParseTcpDumpAction.Name"), messages.get("ParseTcpDumpAction.Description"), new LicensedModule[]{LicensedModule.ServiceV});
    }

    @Override
    public void perform(TcpVirtMockService virtMockService, Object o) {
        // The dialog returns null when the user cancels, which ends the action before anything is
        // opened or tracked.
        File dump = UISupport.getFileDialogs().open(
                this,
                messages.get("ParseTcpDumpAction.FileDialog.Caption"),
                messages.get("ParseTcpDumpAction.FileDialog.Extension"),
                messages.get("ParseTcpDumpAction.FileDialog.FileType"),
                null);
        if (dump == null) {
            return;
        }

        PcapHandle handle;
        // A file that pcap4j cannot open as a capture is reported to the user, and the action
        // returns before any worker runs or analytics are recorded.
        try {
            handle = Pcaps.openOffline(dump.getAbsolutePath());
        } catch (PcapNativeException e) {
            Logging.logError(e);
            UISupport.showErrorMessage(messages.get("ParseTcpDumpAction.CannotOpenDump"));
            return;
        }

        XProgressDialog progressDialog = UISupport.getDialogs().createProgressDialog(
                messages.get("ParseTcpDumpAction.ProgressBar.Message"), 0, null, true);
        // Errors from the worker run are only logged. The handle is closed in finally once run
        // returns or throws, and the analytics event is recorded in both cases.
        try {
            progressDialog.run(new ParseDumpWorker(handle, virtMockService));
        } catch (Exception e) {
            Logging.logError(e);
        } finally {
            handle.close();
        }

        Analytics.trackAction(ReadyApiActions.PARSE_TCP_DUMP_ACTION);
    }

    /**
     * Reads packets one after another from the open handle and turns TCP payloads into mock
     * operations and responses; all the work happens in construct.
     */
    private class ParseDumpWorker extends Worker.WorkerAdapter {
        private PcapHandle handle;
        private TcpVirtMockService virtMockService;
        /**
         * Set by onCancel and checked before each packet, so cancelling takes effect between
         * packets and never partway through one.
         */
        private boolean interrupted;

        public ParseDumpWorker(PcapHandle handle, TcpVirtMockService virtMockService) {
            this.handle = handle;
            this.virtMockService = virtMockService;
        }

        @Override
        public boolean onCancel() {
            interrupted = true;
            return super.onCancel();
        }

        @Override
        public Object construct(XProgressMonitor monitor) {

            // If the handle is no longer open, the first read fails, the user is told, and nothing
            // is imported.
            Packet packet = null;
            try {
                packet = handle.getNextPacket();
            } catch (NotOpenException e) {
                Logging.logError(e);
                UISupport.showErrorMessage(messages.get("ParseTcpDumpAction.CannotExtractSegment"));
                return null;
            }

            // Both ports stay 0 until a SYN-ACK is seen, so before the handshake only packets
            // whose source port is 0 are treated as payloads.
            int clientPort = 0, serverPort = 0;
            // Sequence number and payload length of the latest non-empty client segment; their sum
            // is the acknowledgment number a server segment must carry to count as its reply.
            long lastRequestSeqNumber = 0;
            long lastRequestPayloadLength = 0;
            RequestProtocolDecoderOutput requestProtocolDecoderOutput = new RequestProtocolDecoderOutput(virtMockService);
            ResponseProtocolDecoderOutput responseProtocolDecoderOutput = new ResponseProtocolDecoderOutput(virtMockService);
            // A separate stub session for each direction, so bytes held back from a partial
            // request never mix with bytes held back from a partial response.
            IoSession requestSession = new DummySession();
            IoSession responseSession = new DummySession();

            // Counts every packet read, TCP or not, for the progress text.
            int segmentNumber = 0;
            while (packet != null && !interrupted) {
                try {
                    // Packets without a TCP layer are skipped but still counted.
                    TcpPacket tcpPacket = packet.get(TcpPacket.class);
                    if (tcpPacket != null) {

                        // get client/server ports
                        if (tcpPacket.getHeader().getSyn() && tcpPacket.getHeader().getAck()) {
                            // The server sends the SYN-ACK, so its destination is the client port
                            // and its source is the server port. A later handshake overwrites
                            // both, so only the most recent connection's ports are tracked.
                            clientPort = tcpPacket.getHeader().getDstPort().valueAsInt();
                            serverPort = tcpPacket.getHeader().getSrcPort().valueAsInt();
                        }

                        // parse request
                        Packet tcpPayloadPacket = tcpPacket.getPayload();
                        // Payloads from the client port are requests. Empty payloads, such as bare
                        // ACKs, are ignored and leave the tracked sequence number unchanged.
                        if (tcpPayloadPacket != null && tcpPacket.getHeader().getSrcPort().valueAsInt() == clientPort) {
                            byte[] requestData = tcpPayloadPacket.getRawData();
                            if (ArrayUtils.isNotEmpty(requestData)) {
                                // Example: a segment with sequence number 1000 and 50 payload
                                // bytes makes 1050 the acknowledgment number expected on the
                                // reply.
                                lastRequestSeqNumber = tcpPacket.getHeader().getSequenceNumberAsLong();
                                lastRequestPayloadLength = tcpPayloadPacket.length();
                                // The strategy may emit zero, one or several messages for this
                                // buffer, and each one goes to the request output's write.
                                virtMockService.getRequestDelimiterStrategy().decode(requestSession, IoBuffer.wrap(requestData), requestProtocolDecoderOutput);
                            }
                        }
                        // parse response
                        else if (tcpPayloadPacket != null && tcpPacket.getHeader().getSrcPort().valueAsInt() == serverPort) {
                            // Only server segments that acknowledge every byte of the latest
                            // request segment are decoded. With the example above, a segment
                            // acking 1050 is taken and one acking 1000 is dropped.
                            if (tcpPacket.getHeader().getAcknowledgmentNumberAsLong() == lastRequestSeqNumber + lastRequestPayloadLength) {
                                virtMockService.getResponseDelimiterStrategy().decode(responseSession, IoBuffer.wrap(tcpPayloadPacket.getRawData()), responseProtocolDecoderOutput);
                            }
                        }

                    }

                    // The progress value is always 1; only the status text changes, showing the
                    // running packet count.
                    monitor.setProgress(1, messages.get("ParseTcpDumpAction.ProgressBar.Status", new Object[]{++segmentNumber}));
                    packet = handle.getNextPacket();
                } catch (Exception e) {
                    Logging.logError(e);
                    try {
                        packet = handle.getNextPacket();
                    } catch (NotOpenException ne) {
                        Logging.logError(ne);
                        packet = null;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Decoder output for requests: each decoded message is mapped to an operation, which is stored
     * in lastCreatedOperation for the response output.
     */
    private class RequestProtocolDecoderOutput implements ProtocolDecoderOutput {

        @Override
        public void write(Object o) {
            // Each message is cast to IoBuffer; a message of another type throws here, and the
            // worker's per-packet catch logs it.
            IoBuffer sessionRequest = (IoBuffer) o;
            byte[] request = TcpUtils.getArrayFromBuffer(sessionRequest);

            // When findOperation returns an operation for these bytes, that operation is reused
            // instead of creating another, and later responses attach to it.
            Optional<TcpMockOperation> operation = mockService.findOperation(request);
            if (operation.isPresent()) {
                lastCreatedOperation = operation.get();
            } else {
                // A new operation gets a generated name and the raw request bytes.
                lastCreatedOperation = mockService.createNewMockOperation(TcpUtils.createNameForOperation(mockService));
                lastCreatedOperation.setBinaryData(request);
            }
        }

        /**
         * write acts at once and buffers nothing, so flush has nothing to do.
         */
        @Override
        public void flush(IoFilter.NextFilter nextFilter, IoSession ioSession) {

        }

        TcpVirtMockService mockService;

        public RequestProtocolDecoderOutput(TcpVirtMockService mockService) {
            this.mockService = mockService;
        }
    }

    /**
     * Decoder output for responses: each decoded message becomes a mock response on the operation
     * from the latest request.
     */
    private class ResponseProtocolDecoderOutput implements ProtocolDecoderOutput {

        @Override
        public void write(Object o) {
            IoBuffer sessionResponse = (IoBuffer) o;
            byte[] responseData = TcpUtils.getArrayFromBuffer(sessionResponse);
            // Responses that arrive before any request has been decoded are dropped. So are
            // responses that responseAlreadyExists reports for the current operation, so a
            // repeated reply adds no second response.
            if (lastCreatedOperation == null || mockService.responseAlreadyExists(lastCreatedOperation, responseData)) {
                return;
            }
            // The new response gets a name generated from the operation and holds the raw decoded
            // bytes.
            TcpMockResponse mockResponse = (TcpMockResponse) lastCreatedOperation.addNewMockResponse(TcpUtils.createNameForResponse(lastCreatedOperation));
            mockResponse.setBinaryData(responseData);
        }

        TcpVirtMockService mockService;

        public ResponseProtocolDecoderOutput(TcpVirtMockService mockService) {
            this.mockService = mockService;
        }

        @Override
        public void flush(IoFilter.NextFilter nextFilter, IoSession ioSession) {

        }
    }

    /**
     * Minimal IoSession that lets MINA decoders run outside a real connection. Only the transport
     * metadata and the attribute calls getAttribute(key), setAttribute(key, value) and
     * setAttributeIfAbsent(key, value) have behaviour, backed by a real attribute map; every other
     * member returns null, false or 0, or does nothing.
     */
    private class DummySession implements IoSession {
        @Override
        public long getId() {
            return 0;
        }

        @Override
        public IoService getService() {
            return null;
        }

        @Override
        public IoHandler getHandler() {
            return null;
        }

        @Override
        public IoSessionConfig getConfig() {
            return null;
        }

        @Override
        public IoFilterChain getFilterChain() {
            return null;
        }

        @Override
        public WriteRequestQueue getWriteRequestQueue() {
            return null;
        }

        @Override
        public TransportMetadata getTransportMetadata() {
            return metadata;
        }

        /**
         * Connection-oriented with fragmentation, so a CumulativeProtocolDecoder using this
         * session keeps leftover bytes in a session attribute between decode calls instead of
         * decoding each buffer on its own. The envelope type is this session's class.
         */
        private DefaultTransportMetadata metadata = new DefaultTransportMetadata(
                "Dummy", "Dummy metadata", false, true,
                InetSocketAddress.class, AbstractIoSessionConfig.class, new Class[]{getClass()});

        @Override
        public ReadFuture read() {
            return null;
        }

        @Override
        public WriteFuture write(Object message) {
            return null;
        }

        @Override
        public WriteFuture write(Object message, SocketAddress destination) {
            return null;
        }

        @Override
        public CloseFuture close(boolean immediately) {
            return null;
        }

        @Override
        public CloseFuture closeNow() {
            return null;
        }

        @Override
        public CloseFuture closeOnFlush() {
            return null;
        }

        @Override
        public CloseFuture close() {
            return null;
        }

        @Override
        public Object getAttachment() {
            return null;
        }

        @Override
        public Object setAttachment(Object attachment) {
            return null;
        }

        @Override
        public Object getAttribute(Object key) {
            return attributeMap.getAttribute(this, key, null);
        }

        @Override
        public Object getAttribute(Object key, Object defaultValue) {
            return null;
        }

        @Override
        public Object setAttribute(Object key, Object value) {
            return attributeMap.setAttribute(this, key, value);
        }

        @Override
        public Object setAttribute(Object key) {
            return null;
        }

        @Override
        public Object setAttributeIfAbsent(Object key, Object value) {
            return attributeMap.setAttributeIfAbsent(this, key, value);
        }

        @Override
        public Object setAttributeIfAbsent(Object key) {
            return null;
        }

        @Override
        public Object removeAttribute(Object key) {
            return null;
        }

        @Override
        public boolean removeAttribute(Object key, Object value) {
            return false;
        }

        @Override
        public boolean replaceAttribute(Object key, Object oldValue, Object newValue) {
            return false;
        }

        @Override
        public boolean containsAttribute(Object key) {
            return false;
        }

        @Override
        public Set<Object> getAttributeKeys() {
            return null;
        }

        /**
         * Built in the constructor from MINA's default data-structure factory and used by the
         * three delegating attribute methods.
         */
        private IoSessionAttributeMap attributeMap;

        protected DummySession() {
            try {
                // If building the map throws, the stack trace is printed and the field stays null.
                attributeMap = new DefaultIoSessionDataStructureFactory().getAttributeMap(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public boolean isClosing() {
            return false;
        }

        @Override
        public boolean isSecured() {
            return false;
        }

        @Override
        public boolean isServer() {
            return false;
        }

        @Override
        public CloseFuture getCloseFuture() {
            return null;
        }

        @Override
        public SocketAddress getRemoteAddress() {
            return null;
        }

        @Override
        public SocketAddress getLocalAddress() {
            return null;
        }

        @Override
        public SocketAddress getServiceAddress() {
            return null;
        }

        @Override
        public void setCurrentWriteRequest(WriteRequest currentWriteRequest) {

        }

        @Override
        public void suspendRead() {

        }

        @Override
        public void suspendWrite() {

        }

        @Override
        public void resumeRead() {

        }

        @Override
        public void resumeWrite() {

        }

        @Override
        public boolean isReadSuspended() {
            return false;
        }

        @Override
        public boolean isWriteSuspended() {
            return false;
        }

        @Override
        public void updateThroughput(long currentTime, boolean force) {
        }

        @Override
        public long getReadBytes() {
            return 0;
        }

        @Override
        public long getWrittenBytes() {
            return 0;
        }

        @Override
        public long getReadMessages() {
            return 0;
        }

        @Override
        public long getWrittenMessages() {
            return 0;
        }

        @Override
        public double getReadBytesThroughput() {
            return 0;
        }

        @Override
        public double getWrittenBytesThroughput() {
            return 0;
        }

        @Override
        public double getReadMessagesThroughput() {
            return 0;
        }

        @Override
        public double getWrittenMessagesThroughput() {
            return 0;
        }

        @Override
        public int getScheduledWriteMessages() {
            return 0;
        }

        @Override
        public long getScheduledWriteBytes() {
            return 0;
        }

        @Override
        public Object getCurrentWriteMessage() {
            return null;
        }

        @Override
        public WriteRequest getCurrentWriteRequest() {
            return null;
        }

        @Override
        public long getCreationTime() {
            return 0;
        }

        @Override
        public long getLastIoTime() {
            return 0;
        }

        @Override
        public long getLastReadTime() {
            return 0;
        }

        @Override
        public long getLastWriteTime() {
            return 0;
        }

        @Override
        public boolean isIdle(IdleStatus status) {
            return false;
        }

        @Override
        public boolean isReaderIdle() {
            return false;
        }

        @Override
        public boolean isWriterIdle() {
            return false;
        }

        @Override
        public boolean isBothIdle() {
            return false;
        }

        @Override
        public int getIdleCount(IdleStatus status) {
            return 0;
        }

        @Override
        public int getReaderIdleCount() {
            return 0;
        }

        @Override
        public int getWriterIdleCount() {
            return 0;
        }

        @Override
        public int getBothIdleCount() {
            return 0;
        }

        @Override
        public long getLastIdleTime(IdleStatus status) {
            return 0;
        }

        @Override
        public long getLastReaderIdleTime() {
            return 0;
        }

        @Override
        public long getLastWriterIdleTime() {
            return 0;
        }

        @Override
        public long getLastBothIdleTime() {
            return 0;
        }
    }
}

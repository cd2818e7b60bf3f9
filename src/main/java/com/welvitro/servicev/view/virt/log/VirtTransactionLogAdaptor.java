package com.welvitro.servicev.view.virt.log;

import com.eviware.soapui.model.iface.MessageContainer;
import com.welvitro.ready.ui.inspector.InspectorPanel;

/**
 * Turns the messages of one kind of virt into transaction log rows, and makes the inspectors that
 * show a row's request and response.
 */
public interface VirtTransactionLogAdaptor {

    VirtTransactionLogEntry entryFrom(MessageContainer messageContainer);

    InspectorPanel getRequestInspector(MessageContainer messageContainer);

    InspectorPanel getResponseInspector(MessageContainer messageContainer);

    /**
     * The texts of a row and whether the exchange failed.
     */
    class VirtTransactionLogEntry {
        private final String incoming;
        private final String outgoing;
        private final boolean error;

        public VirtTransactionLogEntry(String incoming, String outgoing, boolean error) {
            this.incoming = incoming;
            this.outgoing = outgoing;
            this.error = error;
        }

        public String getIncoming() {
            return incoming;
        }

        public String getOutgoing() {
            return outgoing;
        }

        public boolean getError() {
            return error;
        }
    }
}

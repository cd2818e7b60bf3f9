/*
 * Formats the summary line of a subscribe run with the received message count, in a normal form or
 * an interrupted form.
 */
package com.eviware.soapui.impl.multiconfiguration.kafka;

/**
 * Result messages of a subscribe run.
 */
public final class KafkaMessages {
    private KafkaMessages() {
    }

    public static String formReceivedMessagesNumberMessage(int count) {
        return String.format("%d message(s) received.", count);
    }

    public static String formInterruptedReceivedMessagesNumberMessage(int count) {
        return String.format("The subscription was interrupted; %d message(s) received.", count);
    }
}

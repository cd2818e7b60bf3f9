/*
 * Single-method callback interface whose updateMessage takes no arguments and returns nothing.
 */
package com.eviware.soapui.impl.multiconfiguration.kafka;

public interface KafkaInterfaceUpdateListener {
    void updateMessage();
}

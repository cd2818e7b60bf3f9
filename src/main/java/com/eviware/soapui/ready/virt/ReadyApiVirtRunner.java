package com.eviware.soapui.ready.virt;

/**
 * Starts and stops the virts of one project by mock-service name.
 */
public interface ReadyApiVirtRunner {

    void run(String mockServiceName) throws Exception;

    void stop(String mockServiceName) throws Exception;
}

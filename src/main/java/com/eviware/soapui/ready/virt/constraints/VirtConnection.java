package com.eviware.soapui.ready.virt.constraints;

/**
 * A client connection of a virt whose bandwidth (bytes per second) can be changed while open.
 */
public interface VirtConnection {

    void setBandwidth(int inputBandwidth, int outputBandwidth);
}

package com.welvitro.servicev.model.virt;

/**
 * Types supported for Virtualization
 *
 */
public enum VirtType {
    
    /**
     * Declaration order sets ordinal(), so SOAP is 0 and REST is 1; reordering changes any stored
     * ordinals.
     */
    SOAP,
    REST
    
}

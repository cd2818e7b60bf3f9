/*
 * Wraps a VirtConstraintsConfig bean and keeps no values of its own: each getter reads the bean,
 * and each setter reads the old value, writes the bean and then fires a change. The constructor
 * makes sure an error section exists. It hands the same PropertyChangeSupport to the VirtError it
 * wraps, so a listener added here hears changes to the constraints and to the error window. Input
 * bandwidth, output bandwidth and congestion have setters only on this class, not on the
 * interface.
 */
package com.eviware.soapui.ready.virt.constraints;

import com.eviware.soapui.config.VirtConstraintsConfig;
import com.eviware.soapui.config.VirtErrorConfig;
import com.eviware.soapui.ready.virt.constraints.error.VirtError;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Constraints kept in the mock service's project XML. Every change is written to the config and
 * fired as a property change named after the property ("latency", "corePoolCapacity", ...); the
 * error window fires through the same listeners.
 */
public class VirtConstraintsImpl implements VirtConstraints {

    /**
     * hasBandwidthLimitation treats this value, zero and any other negative number alike as
     * unlimited.
     */
    public static final int UNLIMITED_BANDWIDTH = -1;

    private final VirtConstraintsConfig config;
    /**
     * Every event carries this object as its source, including the events that VirtError fires.
     */
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final VirtError virtError;

    public VirtConstraintsImpl(VirtConstraintsConfig config) {
        this.config = config;
        // When the error section is absent, building the constraints writes to the config, so
        // constructing over a fresh config changes it.
        VirtErrorConfig errorConfig = config.getVirtError();
        if (errorConfig == null) {
            errorConfig = config.addNewVirtError();
            // A new error window answers 200, which no virt treats as an error.
            errorConfig.setCode(VirtError.NO_ERROR_CODE);
        }
        this.virtError = new VirtError(errorConfig, propertyChangeSupport);
    }

    @Override
    public long getLatency() {
        return config.getLatency();
    }

    @Override
    public void setLatency(long latency) {
        // The old value has to be read before the write so it can be reported.
        // PropertyChangeSupport fires nothing when old and new are equal, so setting the same
        // latency twice notifies listeners only once.
        long old = getLatency();
        config.setLatency(latency);
        propertyChangeSupport.firePropertyChange("latency", old, latency);
    }

    @Override
    public long getMinApplicationDelay() {
        return config.getMinApplicationDelay();
    }

    @Override
    public void setMinApplicationDelay(long minApplicationDelay) {
        long old = getMinApplicationDelay();
        config.setMinApplicationDelay(minApplicationDelay);
        propertyChangeSupport.firePropertyChange("minApplicationDelay", old, minApplicationDelay);
    }

    @Override
    public int getInputBandwidth() {
        return config.getInputBandwidth();
    }

    /**
     * Not part of VirtConstraints, so code that holds only the interface can read bandwidth but
     * not change it.
     */
    public void setInputBandwidth(int inputBandwidth) {
        int old = getInputBandwidth();
        config.setInputBandwidth(inputBandwidth);
        propertyChangeSupport.firePropertyChange("inputBandwidth", old, inputBandwidth);
    }

    @Override
    public int getOutputBandwidth() {
        return config.getOutputBandwidth();
    }

    public void setOutputBandwidth(int outputBandwidth) {
        int old = getOutputBandwidth();
        config.setOutputBandwidth(outputBandwidth);
        propertyChangeSupport.firePropertyChange("outputBandwidth", old, outputBandwidth);
    }

    /**
     * True when either direction is limited; zero or a negative value means unlimited.
     */
    @Override
    public boolean hasBandwidthLimitation() {
        // For example, input -1 and output 1024 give true, while -1 and 0 give false.
        return getInputBandwidth() > 0 || getOutputBandwidth() > 0;
    }

    @Override
    public int getCongestion() {
        return config.getCongestion();
    }

    public void setCongestion(int congestion) {
        int old = getCongestion();
        config.setCongestion(congestion);
        propertyChangeSupport.firePropertyChange("congestion", old, congestion);
    }

    @Override
    public int getCorePoolCapacity() {
        return config.getCorePoolCapacity();
    }

    @Override
    public void setCorePoolCapacity(int corePoolCapacity) {
        int old = getCorePoolCapacity();
        config.setCorePoolCapacity(corePoolCapacity);
        propertyChangeSupport.firePropertyChange("corePoolCapacity", old, corePoolCapacity);
    }

    @Override
    public int getMaxThreadPoolCapacity() {
        return config.getMaxThreadPoolCapacity();
    }

    @Override
    public void setMaxThreadPoolCapacity(int maxThreadPoolCapacity) {
        int old = getMaxThreadPoolCapacity();
        config.setMaxThreadPoolCapacity(maxThreadPoolCapacity);
        propertyChangeSupport.firePropertyChange("maxThreadPoolCapacity", old, maxThreadPoolCapacity);
    }

    @Override
    public VirtError getVirtError() {
        return virtError;
    }

    /**
     * A listener added twice is notified twice per change, because PropertyChangeSupport keeps
     * duplicates.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
}

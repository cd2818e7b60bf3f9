package com.eviware.soapui.ready.virt.constraints.error;

import com.eviware.soapui.config.VirtErrorConfig;

import java.beans.PropertyChangeSupport;

/**
 * Error window of a virtual service: from startTime seconds after the start, for duration seconds
 * (or without end when endless), requests are answered with errorCode and responseContent. Values
 * live in the project XML; changes are fired through the owning constraints' listeners.
 */
public class VirtError {

    public static final int NO_ERROR_CODE = 200;

    private final VirtErrorConfig config;
    private final PropertyChangeSupport propertyChangeSupport;

    public VirtError(VirtErrorConfig config, PropertyChangeSupport propertyChangeSupport) {
        this.config = config;
        this.propertyChangeSupport = propertyChangeSupport;
    }

    public int getErrorCode() {
        return config.getCode();
    }

    public void setErrorCode(int errorCode) {
        int old = getErrorCode();
        config.setCode(errorCode);
        propertyChangeSupport.firePropertyChange("errorCode", old, errorCode);
    }

    public String getResponseContent() {
        return config.getContent();
    }

    public void setResponseContent(String responseContent) {
        String old = getResponseContent();
        config.setContent(responseContent);
        propertyChangeSupport.firePropertyChange("responseContent", old, responseContent);
    }

    public int getStartTime() {
        return config.getStart();
    }

    public void setStartTime(int startTime) {
        int old = getStartTime();
        config.setStart(startTime);
        propertyChangeSupport.firePropertyChange("startTime", old, startTime);
    }

    public int getDuration() {
        return config.getDuration();
    }

    public void setDuration(int duration) {
        int old = getDuration();
        config.setDuration(duration);
        propertyChangeSupport.firePropertyChange("duration", old, duration);
    }

    public boolean getEndless() {
        return config.getEndless();
    }

    public void setEndless(boolean endless) {
        boolean old = getEndless();
        config.setEndless(endless);
        propertyChangeSupport.firePropertyChange("endless", old, endless);
    }
}

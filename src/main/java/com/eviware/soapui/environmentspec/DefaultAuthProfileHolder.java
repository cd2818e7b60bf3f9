/*
 * Keeps a model item's auth profile for whichever environment the project currently works in, and
 * leaves the storage to a config adapter keyed by environment id. Reads and writes both look up
 * the environment at call time, so switching the environment or an editor's override changes which
 * value they see. A write reads the old value first, stores the new one, then fires a property
 * change on the item carrying both.
 */
package com.eviware.soapui.environmentspec;

import com.eviware.soapui.impl.AuthRepository.AuthProfileHolder;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.environment.Environment;

/**
 * Holds the auth profile of a model item for the project's active environment, stored through the
 * item's config adapter; a change is reported through notifyPropertyChanged.
 */
public class DefaultAuthProfileHolder<T extends BaseEnvironmentSpecConfigAdapter> implements AuthProfileHolder {
    public static final String AUTH_PROFILE_PROPERTY = "authProfile";

    private AbstractWsdlModelItem<?> modelItem;
    private final T configAdapter;

    public DefaultAuthProfileHolder(AbstractWsdlModelItem<?> modelItem, T configAdapter) {
        this.modelItem = modelItem;
        this.configAdapter = configAdapter;
    }

    /**
     * For a Pro project the id comes from the spec controller, so an editor's override wins over
     * the active environment; otherwise it is the project's active environment, or null when none
     * is set.
     */
    private String getEnvironmentId() {
        if (modelItem.getProject() instanceof WsdlProjectPro) {
            return ((WsdlProjectPro) modelItem.getProject()).getEnvironmentSpecController().getActiveEnvironmentId();
        }
        Environment environment = modelItem.getProject().getActiveEnvironment();
        return environment == null ? null : environment.getId();
    }

    @Override
    public String getAuthProfile() {
        return configAdapter.getAuthProfile(getEnvironmentId());
    }

    @Override
    public void setAuthProfile(String authProfile) {
        // The old value has to be read before the store, or the change event would carry the new
        // value twice.
        String oldValue = getAuthProfile();
        configAdapter.setAuthProfile(getEnvironmentId(), authProfile);
        notifyPropertyChanged(AUTH_PROFILE_PROPERTY, oldValue, authProfile);
    }

    protected void notifyPropertyChanged(String name, Object oldValue, Object newValue) {
        modelItem.notifyPropertyChanged(name, oldValue, newValue);
    }

    @Override
    public void release() {
        modelItem = null;
    }
}

/*
 * Copies the name, id and description of a model item into fields, so the item can be written to
 * JSON and read back without the live object. Icon, settings, parent and listeners are stubs that
 * are ignored.
 */
package com.welvitro.servicev.core.model;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.settings.Settings;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.validation.constraints.NotNull;

import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

public class SerializableModelItemFacade implements ModelItem {
    private String description;
    private String id;
    private String name;

    public SerializableModelItemFacade(@NotNull ModelItem actualModelItem) {
        if (actualModelItem != null) {
            description = actualModelItem.getDescription();
            id = actualModelItem.getId();
            name = actualModelItem.getName();
        }
    }

    protected SerializableModelItemFacade() {
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    @JsonIgnore
    public Icon getIcon() {
        return null;
    }

    /**
     * Returns an empty string, not null as getIcon does.
     */
    @JsonIgnore
    public String getIconImageAbsolutePath() {
        return "";
    }

    @Override
    public String getDescription() {
        return description;
    }

    @JsonIgnore
    public Settings getSettings() {
        return null;
    }

    public List<? extends ModelItem> getChildren() {
        return Collections.emptyList();
    }

    @JsonIgnore
    public ModelItem getParent() {
        return null;
    }

    @JsonIgnore
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    }

    @JsonIgnore
    public void addPropertyChangeListener(PropertyChangeListener listener) {
    }

    @JsonIgnore
    public void removePropertyChangeListener(PropertyChangeListener listener) {
    }

    @JsonIgnore
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    }
}

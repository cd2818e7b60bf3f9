/*
 * Stands in the model for the APIs group of one project. It stores only a name, an icon and its
 * project, and answers the other queries from the project, so its id, settings, children and
 * parent follow that project. Listeners are kept in its own PropertyChangeSupport, separate from
 * the project's.
 */
package com.eviware.soapui.model.tree.nodes.support;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.settings.Settings;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The node under a project that groups its APIs (interfaces) in the navigator. It is not stored:
 * its children are the project's interfaces and its settings are the project's.
 */
public class InterfacesModelItem implements ProjectTopModelItem {
    private final String name;
    private final ImageIcon icon;
    private final WsdlProject project;
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * No argument is checked; a null project makes getId, getSettings and getChildren throw
     * NullPointerException.
     */
    public InterfacesModelItem(String name, ImageIcon icon, WsdlProject project) {
        this.name = name;
        this.icon = icon;
        this.project = project;
    }

    public WsdlProject getProject() {
        return project;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Unique within the program: the project's id followed by the node's name.
     */
    @Override
    public String getId() {
        // For a project whose id is "p1" and a node named "APIs" this gives "p1/APIs".
        return project.getId() + "/" + name;
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public String getDescription() {
        // The name doubles as the description.
        return name;
    }

    @Override
    public Settings getSettings() {
        // Settings read or written through this item are the project's own, so a change made here
        // shows on the project as well.
        return project.getSettings();
    }

    @Override
    public List<? extends ModelItem> getChildren() {
        // Hands back the project's interface list as the project returns it.
        return project.getInterfaceList();
    }

    @Override
    public ModelItem getParent() {
        return project;
    }

    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }
}

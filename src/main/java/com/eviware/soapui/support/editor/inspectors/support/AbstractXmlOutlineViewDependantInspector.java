/*
 * Base for inspectors that follow an XML outline view. The constructor registers the inspector
 * with the view for property changes and selection locations, and release removes both
 * registrations. Subclasses supply propertyChange, locationChanged and hasContent. Its own enabled
 * and visible flags are sent to its listeners as property changes, while active is a plain flag
 * set by activate and deactivate.
 */
package com.eviware.soapui.support.editor.inspectors.support;

import com.eviware.soapui.support.components.Inspector;
import com.eviware.soapui.support.editor.EditorLocation;
import com.eviware.soapui.support.editor.views.xml.outline.XmlOutlineEditorView;
import com.eviware.soapui.support.editor.xml.XmlDocument;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Icon;

/**
 * An inspector beside an XML outline view: it hears the view's property changes and the location
 * of its selection. It can be enabled and shown or hidden; both are reported as property changes.
 */
public abstract class AbstractXmlOutlineViewDependantInspector implements Inspector, PropertyChangeListener,
        XmlOutlineEditorView.LocationListener {
    /**
     * Prefixed with the class name so it cannot clash with other property names.
     */
    public static final String VISIBLE_PROPERTY = AbstractXmlOutlineViewDependantInspector.class.getName() + "@visible";

    protected final XmlOutlineEditorView outlineView;
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final String title;
    private final String description;
    private final String inspectorId;
    /**
     * Enabled starts false and visible starts true until the owner sets them.
     */
    private boolean enabled;
    private boolean visible = true;
    private boolean active;

    protected AbstractXmlOutlineViewDependantInspector(String title, String description, XmlOutlineEditorView outlineView,
                                                       String inspectorId) {
        this.title = title;
        this.description = description;
        this.outlineView = outlineView;
        this.inspectorId = inspectorId;
        // Registered in the constructor, so the view holds this inspector until release is called.
        outlineView.addPropertyChangeListener(this);
        outlineView.addLocationListener(this);
    }

    /**
     * Whether the view's document gives the inspector anything to show.
     */
    public abstract boolean hasContent();

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Icon getIcon() {
        return null;
    }

    public String getInspectorId() {
        return inspectorId;
    }

    public String getHelpLink() {
        return null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        boolean old = this.enabled;
        this.enabled = enabled;
        // PropertyChangeSupport sends nothing when old and new are equal, so setting enabled to
        // true twice fires only once.
        propertyChangeSupport.firePropertyChange(ENABLED_PROPERTY, old, enabled);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        boolean old = this.visible;
        this.visible = visible;
        // The same rule holds here: only a real change of visibility reaches listeners.
        propertyChangeSupport.firePropertyChange(VISIBLE_PROPERTY, old, visible);
    }

    public boolean isActive() {
        return active;
    }

    public void activate() {
        // Active only records the flag; no event is fired.
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public abstract void locationChanged(EditorLocation<XmlDocument> location);

    /**
     * Undoes both registrations made in the constructor; the inspector's own listeners are kept.
     */
    public void release() {
        outlineView.removePropertyChangeListener(this);
        outlineView.removeLocationListener(this);
    }
}

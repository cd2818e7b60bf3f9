/*
 * Holds the virt id, fixed at construction, next to a title, description and icon, which stay null
 * until a setter runs. Subclasses fill them in, for instance from an init step, and read them back
 * through the VirtItem getters.
 */
package com.welvitro.servicev.core.virt;

import com.welvitro.servicev.core.model.VirtItem;

import javax.swing.Icon;

/**
 * What local and deployed virt items share: the identity of the virt and how it is shown.
 */
public abstract class AbstractVirtItem implements VirtItem {
    /**
     * Set once by the subclass constructor and never changed, so the item keeps one identity.
     */
    private final String virtID;
    private String title;
    private String description;
    private Icon icon;

    protected AbstractVirtItem(String virtID) {
        this.virtID = virtID;
    }

    @Override
    public String getVirtID() {
        return virtID;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public void setIcon(Icon icon) {
        this.icon = icon;
    }
}

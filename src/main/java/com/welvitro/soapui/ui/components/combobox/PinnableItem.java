package com.welvitro.soapui.ui.components.combobox;

import com.welvitro.soapui.ui.components.HoverListener;
import com.welvitro.soapui.ui.components.Hoverable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An entry of a pinnable list: its text and its hover, pin and select state. Listeners hear of a
 * change of the hover or select state (a set to the same value is no change).
 */
public class PinnableItem implements Selectable, Pinnable, Hoverable {
    private final String text;
    private boolean hovered;
    private boolean pinned;
    private boolean selected;
    private final List<SelectListener> selectListeners = new CopyOnWriteArrayList<>();
    private final List<HoverListener> hoverListeners = new CopyOnWriteArrayList<>();

    public PinnableItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void addSelectListener(SelectListener listener) {
        selectListeners.add(listener);
    }

    public void addHoverListener(HoverListener listener) {
        hoverListeners.add(listener);
    }

    @Override
    public boolean isHovered() {
        return hovered;
    }

    @Override
    public void setHovered(boolean hovered) {
        if (this.hovered != hovered) {
            this.hovered = hovered;
            hoverListeners.forEach(listener -> listener.hoverStatusChanged(this));
        }
    }

    @Override
    public boolean isPinned() {
        return pinned;
    }

    @Override
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            selectListeners.forEach(listener -> listener.selectStatusChanged(this));
        }
    }
}

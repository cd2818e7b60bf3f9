/*
 * Renders one pinnable combo box entry as a padded row holding a single label, and keeps its look
 * in step with the PinnableItem it wraps. Selection, hover and pin state are stored on the item,
 * not the panel, and the Selectable, Pinnable and Hoverable methods here only forward to it. The
 * panel registers as the item's select and hover listener, and its mouse listener writes hover and
 * selection back to the item. Colors are recomputed through redraw whenever the item reports a
 * change.
 */
package com.welvitro.soapui.ui.components.combobox;

import com.welvitro.soapui.ui.components.HoverListener;
import com.welvitro.soapui.ui.components.Hoverable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.annotation.Nonnull;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class PinnableItemPanel extends JPanel implements Selectable, SelectListener, Pinnable, Hoverable, HoverListener {

    private final PinnableItem pinnableItem;
    private final JLabel pinnableItemLabel;
    private ComboBoxStyle comboBoxStyle;

    public PinnableItemPanel(@Nonnull PinnableItem pinnableItem, ComboBoxStyle comboBoxStyle) {
        // The layout has an 8px left gap, one column that fills and grows, and no right gap; the
        // single row is centered vertically with no top or bottom gap.
        super(new MigLayout("", "8[fill, grow]0", "0[grow, center]0"));

        this.pinnableItem = pinnableItem;
        this.comboBoxStyle = comboBoxStyle;
        this.pinnableItem.addSelectListener(this);
        this.pinnableItem.addHoverListener(this);

        pinnableItemLabel = new JLabel(pinnableItem.getText());
        // The label color is taken once, from the item's state when the panel is built.
        pinnableItemLabel.setForeground(getForegroundColor());

        // Caps the label 16px short of the panel's width, so long text is cut short rather than
        // widening the row; hoverStatusChanged compares against that capped width.
        add(pinnableItemLabel, "wmax 100% - 16px");

        addMouseListener(mouseClickMoveListener);
    }

    /**
     * Selected wins over hovered, and hovered wins over normal, so a selected item keeps its
     * selected background under the mouse.
     */
    private Color getBackgroundColor() {
        Color backgroundColor;
        if (isSelected()) {
            backgroundColor = getSelectedBackgroundColor();
        } else if (isHovered()) {
            backgroundColor = getHoveredBackgroundColor();
        } else {
            backgroundColor = getNormalBackgroundColor();
        }
        return backgroundColor;
    }

    /**
     * A pinned item gets the style's hovered font color ahead of every other case; the selected,
     * hovered and normal cases all resolve to getFontColor.
     */
    private Color getForegroundColor() {
        if (isPinned()) {
            return comboBoxStyle.getFontHoveredColor();
        }

        Color foregroundColor;
        if (isSelected()) {
            foregroundColor = getSelectedForegroundColor();
        } else if (isHovered()) {
            foregroundColor = getHoveredForegroundColor();
        } else {
            foregroundColor = getNormalForegroundColor();
        }
        return foregroundColor;
    }

    private Color getHoveredBackgroundColor() {
        return comboBoxStyle.getBackgroundHoveredColor();
    }

    private Color getHoveredForegroundColor() {
        return comboBoxStyle.getFontColor();
    }

    public PinnableItem getItem() {
        return pinnableItem;
    }

    private Color getNormalBackgroundColor() {
        return comboBoxStyle.getBackgroundColor();
    }

    private Color getNormalForegroundColor() {
        return comboBoxStyle.getFontColor();
    }

    private Color getSelectedBackgroundColor() {
        return comboBoxStyle.getBackgroundSelectedColor();
    }

    private Color getSelectedForegroundColor() {
        return comboBoxStyle.getFontColor();
    }

    /**
     * On hover, the full text becomes a tooltip only if the label's preferred width exceeds its
     * laid-out width (for example, 180px preferred in a 120px label); otherwise any tooltip is
     * cleared. On un-hover the tooltip is left unchanged, and colors are redrawn in both cases.
     */
    public void hoverStatusChanged(Hoverable hoverable) {
        if (hoverable.isHovered()) {
            Dimension preferredSize = pinnableItemLabel.getPreferredSize();
            Dimension size = pinnableItemLabel.getSize();

            if (preferredSize.width > size.width) {
                setToolTipText(pinnableItemLabel.getText());
            } else {
                setToolTipText(null);
            }
        }

        redraw();
    }

    /**
     * A click clears hover and then selects the item, while entering and leaving toggle hover; all
     * three only update the item.
     */
    MouseListener mouseClickMoveListener = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            setHovered(false);
            setSelected(true);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            setHovered(true);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            setHovered(false);
        }
    };

    public boolean isHovered() {
        return pinnableItem.isHovered();
    }

    public void setHovered(boolean isHovered) {
        pinnableItem.setHovered(isHovered);
    }

    public boolean isPinned() {
        return pinnableItem.isPinned();
    }

    public void setPinned(boolean isPinned) {
        pinnableItem.setPinned(isPinned);
    }

    public boolean isSelected() {
        return pinnableItem.isSelected();
    }

    public void setSelected(boolean isSelected) {
        pinnableItem.setSelected(isSelected);
    }

    private void redraw() {
        setBackground(getBackgroundColor());
        setForeground(getForegroundColor());
    }

    @Override
    public void selectStatusChanged(PinnableItem pinnable) {
        redraw();
    }
}

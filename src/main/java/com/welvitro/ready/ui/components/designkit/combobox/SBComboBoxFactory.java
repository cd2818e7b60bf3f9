/*
 * Builds combo boxes in two steps: small() or medium() fixes the width, items() fixes the element
 * type and the list, and the Builder sets the accessible name and selection before build() makes
 * the JComboBox. Only the preferred width is forced; the height stays what the combo itself
 * prefers.
 */
package com.welvitro.ready.ui.components.designkit.combobox;

import java.awt.Dimension;

import javax.swing.JComboBox;

/**
 * Creates the design kit's combo boxes, small or medium wide, through a small builder.
 */
public class SBComboBoxFactory {
    private static final int SMALL_WIDTH = 100;
    private static final int MEDIUM_WIDTH = 180;

    public static SizedBuilder small() {
        return new SizedBuilder(SMALL_WIDTH);
    }

    public static SizedBuilder medium() {
        return new SizedBuilder(MEDIUM_WIDTH);
    }

    public static class SizedBuilder {
        private final int width;

        private SizedBuilder(int width) {
            this.width = width;
        }

        /**
         * The element type is chosen here rather than on SizedBuilder, so one width step can lead
         * to a combo of any element type.
         */
        public <T> Builder<T> items(T[] items) {
            return new Builder<>(width, items);
        }
    }

    public static class Builder<T> {
        private final int width;
        private final T[] items;
        private String accessibleName;
        private T selectedItem;

        private Builder(int width, T[] items) {
            this.width = width;
            this.items = items;
        }

        public Builder<T> accessibleName(String accessibleName) {
            this.accessibleName = accessibleName;
            return this;
        }

        public Builder<T> selectedItem(T selectedItem) {
            this.selectedItem = selectedItem;
            return this;
        }

        public JComboBox<T> build() {
            JComboBox<T> comboBox = new JComboBox<>(items);
            comboBox.getAccessibleContext().setAccessibleName(accessibleName);
            // Without a selected item the combo keeps its model's default, which for a non-empty
            // array is the first item.
            if (selectedItem != null) {
                comboBox.setSelectedItem(selectedItem);
            }
            // For small(), a combo whose own preferred size is 140 by 24 ends up 100 by 24.
            Dimension size = new Dimension(width, comboBox.getPreferredSize().height);
            comboBox.setPreferredSize(size);
            return comboBox;
        }
    }
}

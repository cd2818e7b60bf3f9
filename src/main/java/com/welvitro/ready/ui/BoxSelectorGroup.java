package com.welvitro.ready.ui;

import java.util.List;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Selector boxes side by side, of which one at most is selected: selecting a box deselects the
 * others. A change of the selected value is reported as the "selectedValue" property.
 */
public class BoxSelectorGroup<T> extends JPanel {
    public static final String SELECTED_VALUE_PROPERTY = "selectedValue";

    private final List<BoxSelector<T>> selectors;
    private T selectedValue;

    public BoxSelectorGroup(List<BoxSelector<T>> selectors) {
        super(new MigLayout("insets 0", "", "[grow, fill]"));
        this.selectors = selectors;
        setOpaque(false);
        for (BoxSelector<T> selector : selectors) {
            add(selector);
            selector.addPropertyChangeListener("selected", e -> {
                if (selector.isSelected()) {
                    select(selector);
                } else if (selector.getValue().equals(selectedValue)) {
                    setSelectedValue(null);
                }
            });
        }
    }

    private void select(BoxSelector<T> selected) {
        for (BoxSelector<T> selector : selectors) {
            if (selector != selected) {
                selector.setSelected(false);
            }
        }
        setSelectedValue(selected.getValue());
    }

    private void setSelectedValue(T value) {
        T oldValue = selectedValue;
        selectedValue = value;
        firePropertyChange(SELECTED_VALUE_PROPERTY, oldValue, value);
    }

    public T getSelectedValue() {
        return selectedValue;
    }
}

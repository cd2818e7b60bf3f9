/*
 * Stacks a vertical list of components, each under a toolbar row with an arrow icon and a bold
 * title, and lets a click on that row collapse or expand it. addItem wraps each item in a
 * WrapperPanel, which starts collapsed. The arrow icon itself records the state, and expanding or
 * collapsing adds or removes the holder panel that contains the item. Titles come from a
 * replaceable label function that updateLabels reapplies to every wrapper.
 */
package com.welvitro.servicev.view;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;
import com.google.common.base.Function;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Displays a set of items, each of which can be expanded/collapsed.
 *
 * @param <Item> type of the wrapped components
 */
public class ExpandablePanel<Item extends Component> extends JPanel {
    private List<WrapperPanel> wrappers = new ArrayList<>();
    /**
     * Maps an item to its title component, and the default makes a JLabel of the item's name.
     * Replacing it only affects titles built afterwards, so updateLabels must be called to apply
     * it to existing items.
     */
    private Function<Item, ? extends JComponent> labelSupplier;

    public ExpandablePanel() {
        super();

        labelSupplier = new Function<Item, JComponent>() {
            @Nullable
            public JComponent apply(@Nullable Item input) {
                return input == null ? null : new JLabel(input.getName());
            }
        };
        // Uses a single column with wrap, so each wrapper gets its own row, with zero insets
        // around the column and rows.
        this.setLayout(new MigLayout("wrap", "0[]0", "0[]0"));
    }

    public void addItem(Item item) {
        WrapperPanel wrapper = new WrapperPanel(item);
        wrappers.add(wrapper);

        this.add(wrapper);
    }

    /**
     * itemName must not be null, since equals is called on it. Only the first match is expanded,
     * and the expansion is queued on the event dispatch thread rather than done during this call.
     */
    public void setCurrentItem(String itemName) {
        for (WrapperPanel wrapper : wrappers) {
            if (itemName.equals(wrapper.wrappedPanel.getName())) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        wrapper.showContent();
                    }
                });
                break;
            }
        }
    }

    @Nullable
    public Item getItem(String name) {
        for (WrapperPanel wrappedItem : wrappers) {
            Item item = wrappedItem.wrappedPanel;
            // Objects.equals lets a null name find an item whose name is null, and the first match
            // in insertion order wins.
            if (Objects.equals(item.getName(), name)) {
                return item;
            }
        }
        return null;
    }

    public List<Item> getAllItems() {
        List<Item> result = new ArrayList<>(wrappers.size());
        for (WrapperPanel wrappedItem : wrappers) {
            result.add(wrappedItem.wrappedPanel);
        }
        return result;
    }

    public void setLabelSupplier(Function<Item, ? extends JComponent> labelSupplier) {
        this.labelSupplier = labelSupplier;
    }

    public void updateLabels() {
        for (WrapperPanel wrapper : wrappers) {
            wrapper.refreshTitleLabel();
        }
    }

    private class WrapperPanel extends JPanel {
        private final Item wrappedPanel;
        private final JPanel holderPanel;
        private JXToolBar toolbar;
        private ImageIcon minusIcon;
        private ImageIcon plusIcon;
        private JLabel toggleButton;
        private JComponent titleLabel;
        /**
         * The toggle icon, the toolbar and the title label share this listener, so a click on any
         * of them flips the state.
         */
        private final MouseAdapter mouseAdapter = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                WrapperPanel.this.toggle();
            }
        };

        public WrapperPanel(Item wrapped) {
            // Lays out one filling column with 8-pixel sides: the toolbar first, then, after a
            // 2-pixel gap, the holder, which grows to fill the height.
            super(new MigLayout("wrap", "8[grow,fill]8", "0[]2[grow,fill]0"));

            this.wrappedPanel = wrapped;

            setBackground(Color.WHITE);
            setOpaque(true);
            add(buildToolbar());

            holderPanel = new JPanel(new MigLayout("", "0[grow,fill]0", "0[grow,fill]0"));
            holderPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            holderPanel.add(wrappedPanel);

            add(holderPanel);
            // starts collapsed, since the toggle button initially shows the expanded icon
            toggle();
        }

        /**
         * Removes the old label and appends the supplier's new one, so the label again sits last,
         * after the arrow and spacer. The supplier must return a non-null component. The tooltip
         * set in buildToolbar is not carried over to replaced labels.
         */
        void refreshTitleLabel() {
            if (titleLabel != null) {
                toolbar.remove(titleLabel);
            }
            titleLabel = labelSupplier.apply(wrappedPanel);
            titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
            titleLabel.setEnabled(licenseOk());
            toolbar.addFixed(titleLabel);

            if (licenseOk()) {
                titleLabel.addMouseListener(mouseAdapter);
            }
            revalidate();
            toolbar.revalidate();
        }

        protected JXToolBar buildToolbar() {
            toolbar = UISupport.createToolbar();
            toolbar.setBorder(null);
            minusIcon = UISupport.createImageIcon("/arrow-expanded.png");
            plusIcon = UISupport.createImageIcon("/arrow-collapsed.png");

            toggleButton = new JLabel(minusIcon);
            toggleButton.setBorder(null);
            toolbar.addFixed(toggleButton);

            toolbar.addSpace(3);

            refreshTitleLabel();

            if (licenseOk()) {
                toggleButton.addMouseListener(mouseAdapter);
                toolbar.addMouseListener(mouseAdapter);
            }

            String name = wrappedPanel.getName();
            if (name != null) {
                titleLabel.setToolTipText(name);
            }

            return toolbar;
        }

        /**
         * When this returns false, the title is shown disabled and no click listeners are
         * attached, so the mouse cannot toggle the item.
         */
        protected boolean licenseOk() {
            return true;
        }

        protected void toggle() {
            // The current icon is the only record of state: the plus icon means collapsed.
            if (toggleButton.getIcon() == plusIcon) {
                showContent();
            } else {
                hideContent();
            }
        }

        public void showContent() {
            if (toggleButton.getIcon() == minusIcon) {
                return;
            }

            toggleButton.setIcon(minusIcon);
            revalidateComponent(wrappedPanel, true);
        }

        public void hideContent() {
            if (toggleButton.getIcon() == plusIcon) {
                return;
            }

            toggleButton.setIcon(plusIcon);
            revalidateComponent(wrappedPanel, false);
        }

        private void revalidateComponent(Item component, boolean isVisible) {
            if (component != null) {
                component.setVisible(isVisible);

                // The holder is added or removed together with the visibility change, so the
                // wrapper's second row exists only while the item is expanded.
                if (isVisible) {
                    add(holderPanel);
                } else {
                    remove(holderPanel);
                }

                this.revalidate();

                // The parent is revalidated too, so the outer list lays itself out again for the
                // wrapper's new height.
                if (this.getParent() != null) {
                    this.getParent().revalidate();
                }
            }
        }
    }

}

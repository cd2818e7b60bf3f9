/*
 * Shows a modal dialog after a wizard finishes, with a header message, a subtitle, an optional
 * combo box of created items and a group of BoxSelector cards built from QuickStartOptions.
 * Choosing a card changes the group's "selectedValue" property, which disposes the dialog, as do
 * Escape and closing the window. After the modal dialog returns, the caller reads
 * getSelectedOption and getSelectedItem.
 */
package com.welvitro.ready.ui;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class WizardCompleteDialog extends JDialog {

    public static final Color HEADER_COLOR = new Color(104, 104, 104);

    /**
     * Created before the layout is built, so the property listener and the panel can use it.
     */
    private final BoxSelectorGroup<String> selectorGroup;

    /**
     * Stays null when no CreatedItemInfo is given; getSelectedItem relies on that.
     */
    private JComboBox<ComboBoxItem> itemSelector;

    public WizardCompleteDialog(String message, String dialogTitle, List<QuickStartOption> selectors) {
        this(message, dialogTitle, selectors, null);
    }

    public WizardCompleteDialog(String message, String dialogTitle, List<QuickStartOption> selectors, CreatedItemInfo createdItemInfo) {
        // Owned by the main frame and modal, so showing it blocks the caller until dispose runs.
        // The window title is always "Confirmation"; dialogTitle becomes the subheader text.
        super(UISupport.getMainFrame(), "Confirmation", true);
        this.selectorGroup = createSelectors(selectors);

        setLayout(GlobalStyles.growFillLayout());

        // One column with 16-pixel side gaps; the middle row grows, so the optional item panel or
        // the selector group takes extra height.
        JPanel mainPanel = new JPanel(new MigLayout("wrap", "16[grow, fill]16", "8[]16[grow, fill]8[]8"));
        mainPanel.setBackground(GlobalStyles.Common.BACKGROUND_COLOR);

        JPanel principalPanel = new JPanel(new MigLayout("wrap", "0[grow]0", "0[]8[]0"));
        principalPanel.setBackground(GlobalStyles.Common.BACKGROUND_COLOR);

        final JLabel headerLabel = new JLabel(message);
        headerLabel.setForeground(new Color(0x12, 0x70, 0xAA));
        headerLabel.setFont(GlobalStyles.bigTitleFont());
        principalPanel.add(headerLabel, "align center");

        final JLabel subHeaderLabel = new JLabel(dialogTitle);
        subHeaderLabel.setForeground(HEADER_COLOR);
        subHeaderLabel.setFont(GlobalStyles.subTitleFont());
        principalPanel.add(subHeaderLabel, "align center");

        mainPanel.add(principalPanel);

        if (createdItemInfo != null) {
            JPanel itemPanel = new JPanel(new MigLayout("wrap", "16[grow]0", "0[grow,fill]8[grow,fill]"));
            itemPanel.add(new JLabel("Select " + createdItemInfo.getItemTypeName() + " to edit or run:"));

            itemSelector = new JComboBox<>();
            // Each created ModelItem is wrapped so the combo box shows its name.
            List<ComboBoxItem> comboBoxItems = createdItemInfo.getCreatedItems().stream().map(item -> new ComboBoxItem(item)).collect(Collectors.toList());
            itemSelector.setModel(new DefaultComboBoxModel<>(comboBoxItems.toArray(new ComboBoxItem[0])));
            itemPanel.add(itemSelector);

            mainPanel.add(itemPanel);
        }

        // Any change of the group's selected value closes the dialog, so one click on a card both
        // chooses and dismisses.
        selectorGroup.addPropertyChangeListener("selectedValue", e -> closeDialog());
        mainPanel.add(selectorGroup);

        add(mainPanel);

        // pack runs after every child is added, so the dialog is sized to its full content.
        pack();

        // register Esc to close dialog
        rootPane.registerKeyboardAction(e -> closeDialog(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Closing through the window frame takes the same path as Escape and a card choice.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent we) {
                closeDialog();
            }
        });

        setResizable(false);

        setIconImages(UISupport.getFrameIcons());
    }

    private void closeDialog() {
        dispose();
    }

    public String getSelectedOption() {
        // Concatenation turns the value into a String, so no selection yields the text "null"
        // rather than a null reference.
        return "" + selectorGroup.getSelectedValue();
    }

    public ModelItem getSelectedItem() {
        // Returns null when the dialog was built without created items.
        return itemSelector != null?((ComboBoxItem) itemSelector.getSelectedItem()).getModelItem() : null;
    }

    private static BoxSelectorGroup<String> createSelectors(List<QuickStartOption> options) {
        // Each option's title becomes the card's value and is not a pro feature, so no license
        // checks apply to these cards.
        List<BoxSelector<String>> selectors = options.stream().map(o -> new BoxSelector<>(o.getTitle(), o.getDescription(), o.getButtonLabel())).collect(Collectors.toList());
        return new BoxSelectorGroup<>(selectors);
    }

    /**
     * JComboBox shows items through toString, which here returns the wrapped item's name.
     */
    private class ComboBoxItem {
        private final ModelItem modelItem;

        ComboBoxItem(ModelItem modelItem) {
            this.modelItem = modelItem;
        }

        public ModelItem getModelItem() {
            return modelItem;
        }

        @Override
        public String toString() {
            return modelItem.getName();
        }
    }
}

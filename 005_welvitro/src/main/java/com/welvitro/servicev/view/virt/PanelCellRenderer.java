/*
 * Renders the cells of the virtualization setup table, using the column's model index to pick one
 * of several component trees that the constructor builds once and each call then refills. Column 0
 * shows a centered checkbox, the routing-method column shows the method name with a caret and an
 * optional Configure link, and the dispatch-strategy column shows the strategy's display name,
 * enabled or disabled per operation. Cells whose value is already a JPanel are given a border,
 * width and background and returned as they are, and any other cell uses the default component
 * from the superclass. Each returned panel copies the background of that default component, so
 * selected and unselected rows look the same across all columns.
 */
package com.welvitro.servicev.view.virt;

import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatchRegistry;
import com.eviware.soapui.support.SBPanel;
import com.eviware.soapui.support.icons.ImageLoaderSingleton;
import com.eviware.soapui.support.icons.ImagePath;
import com.welvitro.ready.ui.components.designkit.checkbox.SBCheckBox;
import com.welvitro.ready.ui.components.designkit.labels.LabelForegroundColor;
import com.welvitro.ready.ui.components.designkit.labels.LabelSize;
import com.welvitro.ready.ui.components.designkit.labels.SBLabelFactory;
import com.welvitro.ready.ui.components.designkit.tables.DefaultSBXTableCellRenderer;
import com.welvitro.ready.ui.components.designkit.tables.TableCellSize;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

public class PanelCellRenderer extends DefaultSBXTableCellRenderer {
    /**
     * The Swing components below are shared by every cell in their column and are refilled on each
     * render call, so every property set for one row must be set again for each row.
     */
    private JCheckBox selectedState;
    private JPanel selectedCellRenderer;
    private JLabel routingMethodLabel;
    private Icon caretDownIcon;
    private JLabel routingMethodCaretLabel;
    private JPanel routingMethodLabelPanel;
    private JLabel configureRoutingMethod;
    private JPanel routingMethodRenderer;
    private JLabel dispatchTypeLabel;
    private JLabel dispatchTypeCaretLabel;
    private JPanel dispatchTypeLabelPanel;
    private JLabel configureDispatchStrategy;
    private JPanel dispatchStrategyRenderer;

    private VirtSetupView virtSetupView;

    public PanelCellRenderer(VirtSetupView virtSetupView) {
        super(TableCellSize.MEDIUM);
        this.virtSetupView = virtSetupView;


        selectedCellRenderer = new SBPanel(new MigLayout("wrap", "6[center]", "2[]6"));
        selectedState = new SBCheckBox();
        selectedState.setOpaque(false);
        selectedCellRenderer.add(selectedState, "align center");

        // One icon instance serves as the caret for both the routing and dispatch labels.
        caretDownIcon  = ImageLoaderSingleton.INSTANCE.load(ImagePath.themed("/chevron-down.svg"));

        // Cell Renderer for Routing method
        routingMethodRenderer = new SBPanel(new MigLayout("fillx", "2[]8", "2[]4[]8"));
        routingMethodLabelPanel = new SBPanel (new MigLayout("", "0[grow,left][]0", "0[center]0"));
        // Width 0 leaves the width to the "growx" constraint of the outer layout, and the height
        // pins the label row to 30 pixels.
        routingMethodLabelPanel.setPreferredSize(new Dimension(0,30));
        routingMethodLabelPanel.setOpaque(false);

        routingMethodLabel = SBLabelFactory.createEmptyTextLabel().labelSize(LabelSize.B2_REGULAR).foregroundColor(LabelForegroundColor.BODY_TEXT_REGULAR_2).build();
        routingMethodCaretLabel = SBLabelFactory.createLabelWithIcon(caretDownIcon).build();
        routingMethodLabelPanel.add(routingMethodLabel, "growx");
        routingMethodLabelPanel.add(routingMethodCaretLabel);
        configureRoutingMethod = SBLabelFactory.createEmptyTextLabel().labelSize(LabelSize.B3).text("Configure").build();
        // Takes the colour from the look-and-feel defaults, so the label follows the current
        // theme's link hover colour.
        configureRoutingMethod.setForeground(UIManager.getColor("linkHoverColor"));

        routingMethodRenderer.add(routingMethodLabelPanel, "growx, wrap");
        routingMethodRenderer.add(configureRoutingMethod, "align left");

        // Cell Renderer for Dispatch strategy
        dispatchStrategyRenderer = new SBPanel(new MigLayout("fillx", "2[]8", "2[]4[]8"));
        dispatchTypeLabelPanel = new SBPanel (new MigLayout("", "0[grow,left][]0", "0[center]0"));
        dispatchTypeLabelPanel.setPreferredSize(new Dimension(0,30));
        dispatchTypeLabelPanel.setOpaque(false);

        dispatchTypeLabel = SBLabelFactory.createEmptyTextLabel().labelSize(LabelSize.B2_REGULAR).foregroundColor(LabelForegroundColor.BODY_TEXT_REGULAR_2).build();
        dispatchTypeCaretLabel = SBLabelFactory.createLabelWithIcon(caretDownIcon).build();
        dispatchTypeLabelPanel.add(dispatchTypeLabel, "growx");
        dispatchTypeLabelPanel.add(dispatchTypeCaretLabel);
        configureDispatchStrategy = SBLabelFactory.createEmptyTextLabel().labelSize(LabelSize.B3).text("Configure").build();
        configureDispatchStrategy.setForeground(UIManager.getColor("linkHoverColor"));


        dispatchStrategyRenderer.add(dispatchTypeLabelPanel, "growx, wrap");
        dispatchStrategyRenderer.add(configureDispatchStrategy, "align left");
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // The superclass call is still made for the custom columns, because its component supplies
        // the selection-dependent background copied onto each custom panel.
        Component tableCellRendererComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Renderer choices and data lookups use model indices, so the same renderer is picked when
        // columns are moved or rows are sorted in the view.
        int convertedColumn = table.convertColumnIndexToModel(column);

        int convertedRow = table.convertRowIndexToModel(row);

        VirtTableModel tableModel = virtSetupView.getTableModel();
        if (convertedColumn == 0) {
            // Column 0 must hold a Boolean, because the cast unboxes it straight into the checkbox
            // state.
            selectedState.setSelected((Boolean)value);
            selectedCellRenderer.setBackground(tableCellRendererComponent.getBackground());
            // A screen reader hears the model row index, so for example view row 0 after sorting
            // may be announced as "Select row 3".
            selectedState.getAccessibleContext().setAccessibleName("Select row " + convertedRow);
            return selectedCellRenderer;
        } else if (convertedColumn == VirtTableModel.COLUMN_ROUTING_METHOD){
            // A null or non-numeric value falls back to NONE.
            RoutingMethod routingMethod = RoutingMethod.NONE;
            if(value instanceof Number) {
                // The number is used as the enum ordinal, so 0 maps to the first constant declared
                // in RoutingMethod.
                routingMethod = RoutingMethod.values()[((Number) value).intValue()];
            }

            routingMethodLabel.setText(routingMethod.toString());
            // The Configure link only appears for CONDITIONAL routing, and setting it on each call
            // clears any visibility left over from an earlier row.
            configureRoutingMethod.setVisible(routingMethod == RoutingMethod.CONDITIONAL);

            routingMethodRenderer.setBackground(tableCellRendererComponent.getBackground());

            return routingMethodRenderer;

        } else if (convertedColumn == VirtTableModel.COLUMN_DISPATCH_STRATEGY){
            dispatchTypeLabel.setText(MockOperationDispatchRegistry.toDisplayName(((String) value)));

            // The enabled state is decided per operation, found through the model row, and it
            // applies to the text, the caret and the link together.
            boolean enabled = !virtSetupView.isDispatchStrategyDisabled(tableModel.getOperationAt(convertedRow));
            dispatchTypeLabel.setEnabled(enabled);
            dispatchTypeCaretLabel.setEnabled(enabled);
            configureDispatchStrategy.setEnabled(enabled);
            // The Configure link is hidden when the strategy value is a sequence or random
            // strategy, independently of the enabled state.
            configureDispatchStrategy.setVisible(!virtSetupView.isSequenceOrRandomDispatchStrategy(((String) value)));
            dispatchStrategyRenderer.setBackground(tableCellRendererComponent.getBackground());

            return dispatchStrategyRenderer;
        }
        if (value instanceof JPanel) {
            VirtSetupView.setCellBorder((JPanel)value, convertedColumn);
            if (convertedColumn == VirtTableModel.COLUMN_OUTGOING || convertedColumn == VirtTableModel.COLUMN_INCOMING) {
                // The column model is indexed by view position, so the unconverted column index is
                // used here to read the on-screen width.
                TableColumn column1 = table.getColumnModel().getColumn(column);
                ((JPanel) value).setSize(column1.getWidth(), ((JPanel) value).getHeight());
                ((JPanel) value).revalidate();
            }
            ((JPanel) value).setBackground(tableCellRendererComponent.getBackground());
            return (JPanel)value;
        }

        return tableCellRendererComponent;
    }
}

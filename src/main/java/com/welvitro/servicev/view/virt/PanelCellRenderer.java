/*
 * Draws the Virt table's cells. The select, routing-method and dispatch-strategy columns are drawn
 * with three panels that the constructor builds once and that every call refills from the cell's
 * value. Because these panels are shared by all rows, each call must set every piece of visible
 * state again. Columns whose model value is already a JPanel get that panel back after their
 * border and background are styled, and Incoming/Outgoing rows grow to fit it. Any other value
 * falls back to the default text rendering.
 */
package com.welvitro.servicev.view.virt;

import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatchRegistry;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.combobox.ComboBoxFactory;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

/**
 * {@link DefaultTableCellRenderer} adapted for displaying instances of {@link javax.swing.JPanel} in Virt tables.
 */
public class PanelCellRenderer extends DefaultTableCellRenderer
{
    private JCheckBox selectedState;
    private JPanel selectedCellRenderer;

    private JComboBox routingMethods;
    private JButton configureRoutingMethod;
    private JPanel routingMethodRenderer;

    /**
     * Holds display names, not raw dispatch type ids, so rendering selects entries with
     * toDisplayName of the cell value.
     */
    protected JComboBox dispatchTypes;
    private JButton configureDispatchStrategy;
    private JPanel dispatchStrategyRenderer;

    private VirtSetupView virtSetupView;


    /**
     * The routing combo's entries come from RoutingMethod.getAsStringArray(), and rendering
     * selects them by RoutingMethod ordinal, so the array's order must match the enum's order.
     */
    public PanelCellRenderer( VirtSetupView virtSetupView )
    {
        this.virtSetupView = virtSetupView;

        selectedCellRenderer = new JPanel( new MigLayout( "", "8[c, shrink]8", "12[t]8" ) );
        VirtSetupView.setCellBorder( selectedCellRenderer, VirtTableModel.COLUMN_SELECT_OPERATION );
        selectedState = ButtonFactory.createCheckBox( "" );
        selectedState.setOpaque( false );
        selectedCellRenderer.add( selectedState );

        routingMethodRenderer = new JPanel( new MigLayout( "wrap", "8[grow, fill]8", "9[]8[]0" ) );
        VirtSetupView.setCellBorder( routingMethodRenderer, VirtTableModel.COLUMN_ROUTING_METHOD );
        routingMethods = ComboBoxFactory.createServiceVSetupViewCombobox( new DefaultComboBoxModel<String>( RoutingMethod.getAsStringArray() ) );
        routingMethodRenderer.add( routingMethods );
        configureRoutingMethod = virtSetupView.buildConfigureRoutingMethodButton();
        routingMethodRenderer.add( configureRoutingMethod );

        dispatchTypes = ComboBoxFactory.createServiceVSetupViewCombobox( new DefaultComboBoxModel<String>() );
        // Only dispatch types that the Virt reports as supported are listed.
        for ( String dispatchType : virtSetupView.getDispatchTypes() )
        {
            if ( virtSetupView.getVirt().supportsDispatchType( dispatchType ) )
            {
                dispatchTypes.addItem( MockOperationDispatchRegistry.toDisplayName( dispatchType ) );
            }
        }

        dispatchStrategyRenderer = new JPanel( new MigLayout( "wrap", "8[grow, fill]8", "9[]8[]0" ) );
        VirtSetupView.setCellBorder( dispatchStrategyRenderer, VirtTableModel.COLUMN_DISPATCH_STRATEGY );
        dispatchStrategyRenderer.add( dispatchTypes );
        configureDispatchStrategy = virtSetupView.buildConfigureDispatchStrategyButton();
        dispatchStrategyRenderer.add( configureDispatchStrategy );
    }


    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                    int row, int column )
    {
        // The branch choice and the model lookups use model indexes, so they stay correct when
        // columns are reordered or rows are sorted. getCellRect and getRowHeight below still take
        // the view indexes.
        int modelCol = table.convertColumnIndexToModel( column );
        int modelRow = table.convertRowIndexToModel( row );

        VirtTableModel tableModel = virtSetupView.getTableModel();
        // This is the row's select-checkbox value, read whatever column is being drawn, so every
        // cell of a checked row gets the same background.
        Boolean cellState = ( Boolean )tableModel.getValueAt( modelRow, VirtTableModel.COLUMN_SELECT_OPERATION );
        Boolean operationState = virtSetupView.isHighlightedOperation( tableModel.getOperationAt( modelRow ) );

        if( modelCol == VirtTableModel.COLUMN_SELECT_OPERATION )
        {
            selectedState.setSelected( ( Boolean )value );
            VirtSetupView.setCellBackground( selectedCellRenderer, cellState, operationState );
            return selectedCellRenderer;
        }
        else if( modelCol == VirtTableModel.COLUMN_ROUTING_METHOD )
        {
            RoutingMethod method = RoutingMethod.NONE;

            // A non-numeric value such as null leaves NONE. A number is used as an ordinal, so the
            // value 2 selects the third RoutingMethod constant.
            if( value instanceof Number )
                method = RoutingMethod.values()[( ( Number )value ).intValue()];

            routingMethods.setSelectedIndex( method.ordinal() );
            // The configure button is shown only for CONDITIONAL routing.
            configureRoutingMethod.setVisible( method == RoutingMethod.CONDITIONAL );
            virtSetupView.adjustComponentSize( routingMethods, table.getCellRect( row, column, false ) );

            VirtSetupView.setCellBackground( routingMethodRenderer, cellState, operationState );
            return routingMethodRenderer;
        }
        else if( modelCol == VirtTableModel.COLUMN_DISPATCH_STRATEGY )
        {
            dispatchTypes.setSelectedItem( MockOperationDispatchRegistry.toDisplayName( ( String )value ) );
            // Enabled and visible flags are reset on every call because the panel is shared.
            // Otherwise a disabled row's state would carry over to the next row drawn.
            boolean enableComponents = !virtSetupView.isDispatchStrategyDisabled( tableModel.getOperationAt( modelRow ) );
            dispatchTypes.setEnabled( enableComponents );
            configureDispatchStrategy.setEnabled( enableComponents );

            // The configure button is hidden when the strategy is sequence or random.
            boolean notSequenceOrRandom = !virtSetupView.isSequenceOrRandomDispatchStrategy( ( String )value );
            configureDispatchStrategy.setVisible( notSequenceOrRandom );

            virtSetupView.adjustComponentSize( dispatchTypes, table.getCellRect( row, column, false ) );

            VirtSetupView.setCellBackground( dispatchStrategyRenderer, cellState, operationState );
            return dispatchStrategyRenderer;
        }
        else if( value instanceof JPanel )
        {
            // For these columns the model supplies the panel itself, so the renderer only styles
            // it and returns it.
            VirtSetupView.setCellBorder( ( JPanel )value, modelCol );

            if( modelCol == VirtTableModel.COLUMN_OUTGOING || modelCol == VirtTableModel.COLUMN_INCOMING )
            {
                final JPanel panel = ( JPanel )value;

                TableColumn col = table.getColumnModel().getColumn( column );

                // The panel's width is set to the column width and it is revalidated, so that its
                // preferred height is measured at the width it is actually shown. For example, a
                // preferred height of 60 plus a margin of m needs a row of 60+m.
                panel.setSize( col.getWidth(), panel.getHeight() );
                panel.revalidate();
                final int prefHeight = panel.getPreferredSize().height + VirtSetupView.TABLE_ROW_MARGIN;

                // The row height is only ever raised here and never lowered.
                if( table.getRowHeight( row ) < prefHeight )
                {
                    // The height change runs directly on the event dispatch thread, and is
                    // otherwise queued with invokeLater so the table is only changed on the Swing
                    // thread.
                    if( SwingUtilities.isEventDispatchThread() ) {
                        table.setRowHeight( row, prefHeight );
                    } else {
                        SwingUtilities.invokeLater( new Runnable() {
                            public void run() {
                                table.setRowHeight( row, prefHeight );
                            }
                        } );
                    }
                }
            }

            VirtSetupView.setCellBackground( ( ( JPanel )value ), cellState, operationState );
            return ( JPanel )value;
        }

        // Columns that are not special and hold no panel are drawn as plain text by the default
        // renderer.
        return super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
    }
}

/*
 * Lays out a parameter JTable with its header above it and, when a test step is supplied, a
 * toolbar with add and remove actions. The constructor runs init, which names the table, builds
 * both actions, limits selection to one row and ties the remove action's enabled state to whether
 * a row is selected. With a test step, the third column also gets a KafkaGetDataCell as both
 * renderer and editor. Without one, the panel shows only the header and rows. release drops the
 * references to both actions.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.kafka.publish;

import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationTestStep;
import com.eviware.soapui.impl.multiconfiguration.ProMultiConfigurationTestStep;
import com.eviware.soapui.impl.multiconfiguration.panels.AddParameterAction;
import com.eviware.soapui.impl.multiconfiguration.panels.kafka.parameters.KafkaGetDataCell;
import com.eviware.soapui.impl.multiconfiguration.panels.kafka.parameters.RemoveParameterAction;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

public class EventDrivenParamsTablePanel extends JPanel {
    private static final String tableName = "EventDrivenParamsTablePanelName";
    /**
     * JTable.getSelectedRow returns -1 when no row is selected.
     */
    private static final int noSelectedRow = -1;
    /**
     * The index is zero-based, so this is the table's third column.
     */
    private static final int valueColumn = 2;

    protected final JTable paramsTable;
    private final MultiConfigurationTestStep testStep;
    private AddParameterAction addAction;
    private RemoveParameterAction removeAction;

    public EventDrivenParamsTablePanel( JTable paramsTable ) {
        // A null step makes init skip the toolbar and the custom value-column cell.
        this( paramsTable, null );
    }

    public EventDrivenParamsTablePanel( JTable paramsTable, ProMultiConfigurationTestStep testStep ) {
        setLayout( new BorderLayout() );
        this.paramsTable = paramsTable;
        this.testStep = testStep;
        init();
    }

    protected Component buildToolbarPanel() {
        Border padding = BorderFactory.createEmptyBorder( 0, GlobalStyles.Gap.BASE, 0, 0 );
        MatteBorder whiteBorder = BorderFactory.createMatteBorder( 0, 0, 1, 0, GlobalStyles.Borders.DEFAULT_COLOR );

        JXToolBar toolBar = UISupport.createToolbar();
        toolBar.setBorder( BorderFactory.createCompoundBorder( whiteBorder, padding ) );
        // Fixed 30-pixel height, the same as the header bar of CollapsableMessagePanel.
        toolBar.setPreferredSize( new Dimension( toolBar.getPreferredSize().width, 30 ) );

        toolBar.add( UISupport.createToolbarButton( addAction ) );
        toolBar.addSpace( GlobalStyles.Gap.HALF );
        toolBar.add( UISupport.createToolbarButton( removeAction ) );
        return toolBar;
    }

    protected void init() {
        paramsTable.setName( tableName );
        // Standard Swing client property that stops table editing when focus leaves the table, so
        // a typed value is not left sitting in an open editor.
        paramsTable.putClientProperty( "terminateEditOnFocusLost", Boolean.TRUE );

        // Must come before the selection listener and buildToolbarPanel, because both read the
        // actions.
        createActions();

        paramsTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        paramsTable.getSelectionModel().addListSelectionListener( event -> {
            int selectedRow = paramsTable.getSelectedRow();
            removeAction.setEnabled( selectedRow != noSelectedRow );
        } );

        JPanel tablePanel = new JPanel( new BorderLayout() );
        // The table is not placed in a scroll pane here, so its header must be added explicitly or
        // it will not appear.
        tablePanel.add( paramsTable.getTableHeader(), BorderLayout.NORTH );
        tablePanel.add( paramsTable );

        if( testStep != null ) {
            KafkaGetDataCell cell = new KafkaGetDataCell( testStep );
            // One cell instance serves as both the renderer and the editor for the column.
            paramsTable.getColumnModel().getColumn( valueColumn ).setCellRenderer( cell );
            paramsTable.getColumnModel().getColumn( valueColumn ).setCellEditor( cell );

            add( buildToolbarPanel(), BorderLayout.NORTH );
        }

        add( tablePanel );
    }

    private void createActions() {
        addAction = new AddParameterAction( paramsTable );
        removeAction = new RemoveParameterAction( paramsTable );
    }


    public void release() {
        addAction = null;
        removeAction = null;
    }
}

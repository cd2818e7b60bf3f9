/*
 * Shows a list of REST resources in a dialog and leaves the destination side to subclasses. The
 * list given to the constructor is kept as is and shown in a read-only table with two columns,
 * name and full path. The table sits in a scroll pane whose titled border starts empty and can be
 * retitled through setSourceManagerCaption. setDestinationObject forwards a value to
 * destinationHelper, which subclasses must create first.
 */
package com.eviware.soapui.impl.rest.actions.resource;

import com.eviware.soapui.impl.actions.multi.MultiBaseDialog;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.actions.resource.multi.MultiRestDestinationPanel;
import com.eviware.soapui.support.CommonJScrollPane;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

public abstract class BaseResourceDialog extends MultiBaseDialog {
    protected List<RestResource> sourceResources;
    protected MultiRestDestinationPanel destinationHelper;
    /**
     * Kept as a field, not built inside buildSourcePanel, so setSourceManagerCaption can set the
     * title of the same border the scroll pane uses.
     */
    private final TitledBorder sourceTitleBorder = new TitledBorder( "" );

    public BaseResourceDialog(Frame parent, String caption, List<RestResource> sourceResources) {
        super( parent, caption );
        this.sourceResources = sourceResources;

        setSize( 430, 380 );
        setBackground( GlobalStyles.Common.BACKGROUND_COLOR );
    }

    public void setSourceManagerCaption(String sourceManagerCaption) {
        sourceTitleBorder.setTitle( sourceManagerCaption );
    }

    /**
     * Returns the whole list passed to the constructor, not a subset, so every source resource
     * counts as selected.
     */
    protected List<RestResource> getSelectedItemsList() {
        return sourceResources;
    }

    @Override
    protected JPanel buildSourcePanel() {
        // The model reads sourceResources on every call, so rows follow the list's current size
        // and order.
        JTable sourceTable = new JTable( new SourceTableModel() );
        // Column 0 is the resource name, so it gets a narrow preferred width;
        // AUTO_RESIZE_LAST_COLUMN gives width changes to the path column.
        sourceTable.getColumnModel().getColumn( 0 ).setPreferredWidth( 60 );
        sourceTable.setAutoResizeMode( JTable.AUTO_RESIZE_LAST_COLUMN );
        sourceTable.setOpaque( false );
        sourceTable.setBackground( GlobalStyles.Table.BACKGROUND_COLOR );
        sourceTable.getTableHeader().setBackground( new Color( 225, 225, 225 ) );
        sourceTable.setFocusable( false );

        CommonJScrollPane jHelpPane = new CommonJScrollPane( sourceTable );
        jHelpPane.setOpaque( false );
        jHelpPane.getViewport().setOpaque( false );
        jHelpPane.setBackground( GlobalStyles.Common.BACKGROUND_COLOR );
        jHelpPane.setBorder( sourceTitleBorder );

        JPanel sourceManager = new JPanel( new BorderLayout() );
        sourceManager.add( jHelpPane );

        return sourceManager;
    }

    /**
     * Does nothing when param is null or when destinationHelper has not been assigned yet, which
     * subclasses do in buildDestinationContent.
     */
    public void setDestinationObject(Object param) {
        if( param != null && destinationHelper != null ) {
            destinationHelper.setDestinationObject( param );
        }
    }


    /**
     * A non-static inner class, so it reads the dialog's sourceResources directly; row i maps to
     * sourceResources.get(i).
     */
    private class SourceTableModel extends AbstractTableModel {
        public int getRowCount() {
            return sourceResources.size();
        }

        public int getColumnCount() {
            return 2;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            switch( columnIndex ) {
                case 0:
                    return sourceResources.get( rowIndex ).getName();
                case 1:
                    return sourceResources.get( rowIndex ).getFullPath( true );
            }

            // Reached only for a column index other than 0 or 1, which getColumnCount never
            // reports.
            return "Unknown Value";
        }

        @Override
        public String getColumnName(int c) {
            switch( c ) {
                case 0:
                    return "Name";
                case 1:
                    return "Resource Path";
            }

            // Same fallback as getValueAt, for a column index outside 0 to 1.
            return "Unknown Column";
        }
    }

}

/*
 * Draws a select-all checkbox in the header of the select-operation column. A renderer component
 * only paints and gets no clicks, so a listener on the header checks whether a click falls inside
 * the checkbox's painted bounds. If it does, the listener toggles the checkbox, applies the new
 * state to every row currently shown, repaints the header and opens the bulk-actions menu.
 * setSelected lets other code bring the checkbox in line with the rows, and release() drops the
 * view so that later clicks do nothing.
 */
package com.welvitro.servicev.view.virt;

import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.mock.MockOperation;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.style.servicev.VirtSetupViewStyles;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXTableHeader;

/**
 * Checkbox header {@link javax.swing.table.TableCellRenderer} that selects/unselects all operations in a Virt
 */
public class SelectHeaderRenderer extends JPanel implements Releasable, TableCellRenderer
{
    private JCheckBox selectAll;
    private JXTableHeader header;
    private VirtSetupView virtSetupView;


    public SelectHeaderRenderer( final JXTableHeader header, VirtSetupView virtSetupView )
    {
        this.virtSetupView = virtSetupView;
        this.header = header;

        setLayout( new MigLayout( "fill", "1[l]0", "0[c]0" ) );

        selectAll = ButtonFactory.createCheckBox( "" );
        add( selectAll );

        // The listener stays attached after release(). The null check below is what turns clicks
        // into no-ops from then on.
        this.header.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                if( SelectHeaderRenderer.this.virtSetupView == null ) {
                    return;
                }

                final JTable table = SelectHeaderRenderer.this.virtSetupView.getTable();
                VirtTableModel tableModel = SelectHeaderRenderer.this.virtSetupView.getTableModel();

                Point p = e.getPoint();
                // The header cell is found through the column's view index, so this still works
                // after the column is moved. The click point is then shifted into that cell's
                // coordinates to match the checkbox bounds, which are relative to this panel.
                Rectangle headerRect = header.getHeaderRect( table.convertColumnIndexToView( VirtTableModel.COLUMN_SELECT_OPERATION ) );
                p.translate( -headerRect.x, -headerRect.y );

                if( selectAll.getBounds().contains( p ) )
                {
                    // An unchecked header that is clicked becomes checked, and every row below is
                    // then selected.
                    boolean state = selectAll.isSelected();

                    // Toggle the header checkbox and apply the new state to every row
                    selectAll.setSelected( !state );

                    // This loop runs over view rows, so with a filter active only the visible rows
                    // change. Each row index is converted to a model index before its operation is
                    // looked up.
                    for( int i = 0; i < table.getRowCount(); i++ )
                    {
                        MockOperation op = tableModel.getOperationAt( table.convertRowIndexToModel( i ) );
                        tableModel.selectOperation( op, selectAll.isSelected() );

                        // Force update
                        tableModel.invalidateOperationRow( op, false );
                    }

                    // The checkbox is only painted through the renderer, so the header must be
                    // repainted to show its new state.
                    header.repaint();

                    virtSetupView.showBulkActionsMenu();
                }
            }
        } );
    }

    public Component getTableCellRendererComponent( JTable table, Object value,
                                                    boolean isSelected, boolean hasFocus, int row, int column )
    {
        // Border and background are set again on each call because this single panel paints the
        // header every time.
        setBorder( BorderFactory.createEmptyBorder( 0, GlobalStyles.Gap.BASE, 0, 0 ) );
        setBackground( VirtSetupViewStyles.VIRT_TABLE_HEADER_BACKGROUND );
        return this;
    }

    /**
     * This changes only the header checkbox and leaves the rows untouched.
     */
    public void setSelected( boolean set )
    {
        selectAll.setSelected( set );
        header.repaint();
    }

    public void release()
    {
        virtSetupView = null;
    }
}

/*
 * Renders parameter cells through GetDataCell, then restyles them to match the other Kafka
 * renderers: borders chosen by column from CellRendererStyle, the regular font, the enabled text
 * color, and a background that follows selection.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.kafka.parameters;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.propertyexpansion.GetDataCell;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

public class KafkaGetDataCell extends GetDataCell {

    public KafkaGetDataCell(ModelItem modelItem) {
        super(modelItem);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int rowIndex, int colIndex) {
        // The superclass builds the component first, so the styling below replaces whatever
        // border, font and colors it set.
        Component component = super.getTableCellRendererComponent(table, value, selected, hasFocus, rowIndex, colIndex);
        if (component instanceof JComponent) {
            JComponent jc = (JComponent) component;
            jc.setBorder(colIndex == CellRendererStyle.DEFAULT_INDEX ? CellRendererStyle.firstColumnBorder : CellRendererStyle.otherColumnBorder);
        }
        component.setFont(CellRendererStyle.regularFont);
        component.setForeground(GlobalStyles.Common.ENABLED_TEXT_COLOR);
        // The background is set through the superclass helper, not on the returned component.
        super.setRendererBackground(selected ? GlobalStyles.Common.BACKGROUND_SELECTED_COLOR : GlobalStyles.Table.BACKGROUND_COLOR);

        return component;
    }
}

/*
 * Applies the common look of environment editor tables: font, colors, row height, horizontal grid
 * lines and, for SwingX tables, rollover and per-column highlighters. setAdditionalBorder wraps a
 * component's current border in an extra cell border, and the cell renderers in
 * EnvironmentPropertyHolderTable call it on every rendered cell.
 */
package com.eviware.soapui.impl.wsdl.panels.environment;

import com.eviware.soapui.impl.wsdl.panels.project.EnvironmentsEditorStyle;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.FontFactory;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.HighlighterPipeline;

public class EnvironmentTableUIUtils {
    public static void customizeTable(JTable table) {
        table.getTableHeader().setBorder(EnvironmentsEditorStyle.HEADER_BORDER);
        table.setFont(FontFactory.createRegular());
        table.setSelectionBackground(GlobalStyles.Common.BACKGROUND_SELECTED_COLOR);
        table.setForeground(GlobalStyles.Common.ENABLED_TEXT_COLOR);
        table.setRowHeight(24);
        table.setRowMargin(1);
        table.setGridColor(GlobalStyles.Common.LIGHT_BORDER_COLOR);
        // Rollover, highlighters and column margin exist only on JXTable, so plain tables skip
        // these settings.
        if (table instanceof JXTable) {
            JXTable jxTable = (JXTable) table;
            jxTable.setRolloverEnabled(true);
            jxTable.setHighlighters(createHighlighterPipeline(jxTable));
            jxTable.setColumnMargin(1);
        }
        table.setShowVerticalLines(false);
        table.setShowHorizontalLines(true);
        // The viewport is sized to the table's preferred size at the moment of this call, so it
        // reflects the rows present when customizeTable runs.
        table.setPreferredScrollableViewportSize(table.getPreferredSize());
    }

    /**
     * The columns that get highlighters depend on the model type: four columns for
     * ServicesTableModel and three for EndpointsTableModel, with only the last one created with
     * true. Any other model gets an empty pipeline.
     */
    private static HighlighterPipeline createHighlighterPipeline(JXTable table) {
        HighlighterPipeline pipeline = new HighlighterPipeline();
        if (table.getModel() instanceof ServicesTableModel) {
            pipeline.addHighlighter(
                    new EnvironmentTableConditionalHighlighter(0, false));
            pipeline.addHighlighter(
                    new EnvironmentTableConditionalHighlighter(1, false));
            pipeline.addHighlighter(
                    new EnvironmentTableConditionalHighlighter(2, false));
            pipeline.addHighlighter(
                    new EnvironmentTableConditionalHighlighter(3, true));
        } else if (table.getModel() instanceof EndpointsTableModel) {
            pipeline.addHighlighter(
                    new EnvironmentTableConditionalHighlighter(0, false));
            pipeline.addHighlighter(
                    new EnvironmentTableConditionalHighlighter(1, false));
            pipeline.addHighlighter(
                    new EnvironmentTableConditionalHighlighter(2, true));
        }
        return pipeline;
    }

    public static void setAdditionalBorder(JComponent component) {
        // The existing border stays on the outside and the additional border is placed inside it.
        component.setBorder(BorderFactory.createCompoundBorder(component.getBorder(), EnvironmentsEditorStyle.ADDITIONAL_PROPERTIES_TABLE_CELL_BORDER));
    }
}

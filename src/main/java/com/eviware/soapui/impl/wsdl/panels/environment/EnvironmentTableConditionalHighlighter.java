package com.eviware.soapui.impl.wsdl.panels.environment;

import com.eviware.soapui.impl.wsdl.panels.project.EnvironmentsEditorStyle;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

/**
 * Styles the cells of one column of an environment table: the row under the mouse gets the hover
 * background, and every cell the editor's cell padding; cells of any but the last column also a
 * separator line on their right.
 */
public class EnvironmentTableConditionalHighlighter extends AbstractHighlighter {
    private final boolean lastColumn;

    public EnvironmentTableConditionalHighlighter(int column, boolean lastColumn) {
        super((renderer, adapter) -> adapter.column == column);
        this.lastColumn = lastColumn;
    }

    @Override
    protected Component doHighlight(Component component, ComponentAdapter adapter) {
        if (HighlightPredicate.ROLLOVER_ROW.isHighlighted(component, adapter) && !adapter.isSelected()
                && GlobalStyles.Common.BACKGROUND_HOVERED_COLOR != null) {
            component.setBackground(GlobalStyles.Common.BACKGROUND_HOVERED_COLOR);
        }
        if (component instanceof JComponent) {
            JComponent cell = (JComponent) component;
            cell.setBorder(lastColumn || GlobalStyles.Common.LIGHT_BORDER_COLOR == null
                    ? EnvironmentsEditorStyle.ADDITIONAL_PROPERTIES_TABLE_CELL_BORDER
                    : BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1,
                    GlobalStyles.Common.LIGHT_BORDER_COLOR), EnvironmentsEditorStyle.ADDITIONAL_PROPERTIES_TABLE_CELL_BORDER));
        }
        return component;
    }
}

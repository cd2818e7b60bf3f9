/*
 * Lays out multi-configuration test step dialogs. buildUi has the subclass build its content
 * panel, then stacks a separator line, the step name panel, that content panel and the bottom
 * panel in one column. Subclasses must create their content in buildContentPanel, because
 * getContentPanel is read immediately afterwards.
 */
package com.welvitro.ready.ui.dialogs;

import com.eviware.soapui.model.ModelItem;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.dialogs.AddRequestTestStepBaseDialog;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Base dialog for adding multi-configuration test steps.
 **/
public abstract class AddMultiConfigurationTestStepBaseDialog extends AddRequestTestStepBaseDialog {
    private final static int DEFAULT_LINE_WIDTH_PX = 1;

    public AddMultiConfigurationTestStepBaseDialog(ModelItem calledModelItem, String title) {
        super(calledModelItem, title);
    }

    protected abstract void buildContentPanel();

    @Override
    protected void buildUi() {
        // Four rows separated by 12px gaps; only the third row, the content panel, grows with
        // extra height.
        setLayout(new MigLayout("wrap", "0[grow, fill]0", "0[]12[]12[grow, fill]12[]0"));

        // Must run before getContentPanel is added, since subclasses assign their content panel
        // here.
        buildContentPanel();

        add(createHorizontalLine());
        add(buildStepNamePanel());
        add(getContentPanel());
        add(buildBottomPanel());

        // Keeps the dialog at least 820x638.
        setMinimumSize(new Dimension(820, 638));
    }

    protected Component createHorizontalLine() {
        JPanel horizontalLinePanel = new JPanel(new MigLayout("", "0[grow, fill]0", "0[]0"));
        // A matte border with only the top edge set, DEFAULT_LINE_WIDTH_PX thick, draws a 1px line
        // across the panel's full width.
        horizontalLinePanel.setBorder(
                BorderFactory.createMatteBorder(DEFAULT_LINE_WIDTH_PX, 0, 0, 0, GlobalStyles.Common.HORIZONTAL_LINE_COLOR));

        return horizontalLinePanel;
    }

    protected abstract Component getContentPanel();
}

/*
 * Shows the import dialog as a tabbed dialog over an ImportApiDialogModel, sized from fixed
 * content dimensions. load attaches a listener to the model's active tab and calls
 * updateSelectedTab whenever a tab of type "swaggerhub" becomes active; dispose removes that
 * listener. Tab panels of that type get their own padded layout. Cancelling records an analytics
 * event with the active tab's name.
 */
package com.welvitro.ready.ui.project.importapi;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.project.adding.CancelEvent;
import com.welvitro.ready.ui.project.SwaggerHubTab;
import com.welvitro.soapui.ui.dialogs.tabbed.TabbedDialog;
import com.welvitro.soapui.ui.dialogs.tabbed.TabbedDialogModel;

import java.awt.Container;
import java.awt.Dimension;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ImportApiDialog extends TabbedDialog {
    protected static final int PREFERRED_CONTENT_WIDTH = 680;
    protected static final int PREFERRED_CONTENT_HEIGHT = 579;

    private static final MigLayout SWAGGER_HUB_TAB_PANEL_LAYOUT = new MigLayout("wrap", "16[fill,grow]16", "14[fill,grow]16");
    private static final MigLayout CONTENT_PANE_LAYOUT =
            new MigLayout("wrap, novisualpadding", "19[fill, grow]19", "18[fill, grow]12[]11");

    private ChangeListener<TabbedDialogModel.Tab> swaggerHubRefreshListener;

    public ImportApiDialog(WsdlProject project) {
        super(new ImportApiDialogModel(project));
        setResizable(true);
        Container contentPane = getContentPane();
        contentPane.setLayout(CONTENT_PANE_LAYOUT);
        contentPane.setPreferredSize(new Dimension(PREFERRED_CONTENT_WIDTH, PREFERRED_CONTENT_HEIGHT));
        // The window is the content size plus 54 px by 108 px, which is 734 by 687. Because the
        // minimum is the same, the window can grow but not shrink below that.
        setPreferredSize(new Dimension(PREFERRED_CONTENT_WIDTH + 54, PREFERRED_CONTENT_HEIGHT + 108));
        setMinimumSize(new Dimension(PREFERRED_CONTENT_WIDTH + 54, PREFERRED_CONTENT_HEIGHT + 108));
    }

    @Override
    protected void load() {
        // The listener is attached to the active tab value before super.load() runs.
        final ObservableValue<TabbedDialogModel.Tab> activeTabModelValue = model.getTabsModel().active();

        // Track the active tab change
        activeTabModelValue.addListener(swaggerHubRefreshListener = new ChangeListener<TabbedDialogModel.Tab>() {
            @Override
            public void changed(ObservableValue<? extends TabbedDialogModel.Tab> observableValue, TabbedDialogModel.Tab tab,
                    TabbedDialogModel.Tab newActiveTab) {
                // newActiveTab is null when no tab is active.
                if (newActiveTab == null) {
                    return;
                }
                if (newActiveTab.getType().equals("swaggerhub")) {
                    // The cast relies on every tab whose type is "swaggerhub" being a
                    // SwaggerHubTab.
                    SwaggerHubTab swaggerHubTab = (SwaggerHubTab) newActiveTab;
                    swaggerHubTab.updateSelectedTab();
                }
            }
        });
        super.load();
    }

    @Override
    protected void setTabPanelLayout(JPanel panel, String tabType) {
        // The SwaggerHub tab panel gets 16 px side margins, a 14 px top gap and a 16 px bottom
        // gap; every other tab type keeps the base layout.
        if (tabType.equals("swaggerhub")) {
            panel.setLayout(SWAGGER_HUB_TAB_PANEL_LAYOUT);
        } else {
            super.setTabPanelLayout(panel, tabType);
        }
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        // The event is tracked after the base cancel handling, using whichever tab is active at
        // that moment.
        Analytics.getAnalyticsManager().trackEvent(new CancelEvent(getActiveTabName()));
    }

    @Override
    public void dispose() {
        // Removes the same listener instance that load stored in swaggerHubRefreshListener.
        model.getTabsModel().active().removeListener(swaggerHubRefreshListener);
        super.dispose();
    }

    @Override
    protected JPanel buildContentPane() {
        // The column is fixed at 680 px (min, preferred and max), giving "19[680:680:680,fill]19".
        // The rows are a 579 px tabbed-pane row, a 12 px gap, then the buttons row with an 11 px
        // bottom gap.
        JPanel contentPane = new JPanel(new MigLayout(
                "wrap, novisualpadding", "19[" + PREFERRED_CONTENT_WIDTH + ":" + PREFERRED_CONTENT_WIDTH + ":" + PREFERRED_CONTENT_WIDTH + ",fill]19",
                "18[" + PREFERRED_CONTENT_HEIGHT + ",fill]12[]11"));
        contentPane.add(buildTabbedPane());
        contentPane.add(buildBottomButtonsPanel());
        return contentPane;
    }
}

/*
 * Shows a TabbedDialogModel as a modal Swing dialog with one page per tab and a row holding the
 * active tab's help and the model's buttons. The model's active-tab property and the pane's
 * selection follow each other: a listener on the property selects the page, and the pane's change
 * listener writes the chosen tab back and then refreshes buttons and help through onModelChanged.
 * Buttons go through onButton. Cancel cancels the tabs in reverse order and disposes. The default
 * button runs the active tab's action and disposes approved. dispose tells each tab once. The
 * pages and buttons must exist before load selects a tab.
 */
package com.welvitro.soapui.ui.dialogs.tabbed;

import com.eviware.soapui.support.UISupport;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.beans.value.ChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * A modal dialog of tabs with one row of buttons below them, shown from a TabbedDialogModel. The
 * cancel button (or closing the window) cancels every tab, last first; the default button runs
 * the active tab's action for it and closes the dialog approved. Closing tells every tab.
 */
public abstract class TabbedDialog extends JDialog implements TabbedModelChangedListener {
    /**
     * The constructor registers this dialog as the model's change listener, so the model's tabs
     * can ask for a refresh through onModelChanged.
     */
    protected final TabbedDialogModel model;
    /**
     * Set by buildTabbedPane during construction; selectTab and enableTabs use it, so neither may
     * run before the content pane is built.
     */
    protected JTabbedPane tabbedPane;

    /**
     * Insertion order keeps the model's button order; onModelChanged walks these pairs to enable
     * each button.
     */
    private final Map<DialogButton, JButton> buttons = new LinkedHashMap<>();
    /**
     * Emptied and refilled by onModelChanged each time the active tab may have changed.
     */
    private final JPanel helpPanel = new JPanel(new BorderLayout());
    /**
     * Kept in a field so that dispose can remove this same listener instance from the model's
     * property.
     */
    private final ChangeListener<TabbedDialogModel.Tab> activeTabListener = (value, oldTab, newTab) -> selectTab(newTab);
    /**
     * Set only when a default button closes a still-displayable dialog; cancelling or closing the
     * window leaves it false.
     */
    private boolean approved;
    /**
     * Lets the tabs' onDispose run once, although dispose can be reached several times (from
     * onCancel, onButton or callers).
     */
    private boolean disposed;

    public TabbedDialog(TabbedDialogModel model) {
        super(UISupport.getMainFrame(), model.getWindowTitle(), true);
        this.model = model;
        model.setModelChangedListener(this);
        // Closing the window does nothing by itself, so the window listener below can route it
        // through onCancel and cancel the tabs first.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onCancel();
            }
        });
        setContentPane(buildContentPane());
        // Must follow setContentPane, because selectTab reads tabbedPane.
        load();
        pack();
    }

    /**
     * Shows the model's active tab and follows its later changes.
     */
    protected void load() {
        model.getTabsModel().active().addListener(activeTabListener);
        // With no active tab, indexOf gives -1 and the pane keeps the page it already shows while
        // the model stays without an active tab.
        selectTab(model.getTabsModel().active().get());
    }

    protected JPanel buildContentPane() {
        // The pane and the button row sit in one column with 19px on each side; the first row
        // grows, with 18px above it, 12px before the buttons and 11px below.
        JPanel contentPane = new JPanel(new MigLayout("wrap, novisualpadding", "19[grow,fill]19", "18[grow,fill]12[]11"));
        contentPane.add(buildTabbedPane());
        contentPane.add(buildBottomButtonsPanel());
        return contentPane;
    }

    /**
     * One page per tab, laid out by setTabPanelLayout; choosing a page makes its tab the active one.
     */
    protected JComponent buildTabbedPane() {
        tabbedPane = new JTabbedPane();
        // Pages are added in the model's list order, so page i is tab i; the change listener,
        // selectTab and enableTabs all rely on this, not on getIndex.
        for (TabbedDialogModel.Tab tab : model.getTabsModel()) {
            JPanel panel = new JPanel();
            setTabPanelLayout(panel, tab.getType());
            if (tab.getHint() != null) {
                panel.add(new JLabel(tab.getHint()));
            }
            panel.add(tab.getComponent());
            tabbedPane.addTab(tab.getTitle(), panel);
            // Called after the page is added; the endpoint tabs fill their fields here.
            tab.onComponentBuilt();
        }
        // Added after all pages exist, so the pane's own selection of the first added page does
        // not write to the model.
        tabbedPane.addChangeListener(e -> {
            int index = tabbedPane.getSelectedIndex();
            if (index >= 0) {
                model.getTabsModel().active().set(model.getTabsModel().get(index));
            }
            // Runs even when nothing is selected (index -1), so the buttons and help still get
            // refreshed.
            onModelChanged();
        });
        return tabbedPane;
    }

    protected void setTabPanelLayout(JPanel panel, String tabType) {
        // Hook for subclasses; this version ignores the type and stacks the hint over the content,
        // which takes the remaining height.
        panel.setLayout(new MigLayout("wrap", "16[grow,fill]16", "14[]10[grow,fill]16"));
    }

    /**
     * The active tab's help on the left, the model's buttons on the right.
     */
    protected JComponent buildBottomButtonsPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0", "[]push[]", "[]"));
        panel.add(helpPanel);
        JPanel buttonsPanel = new JPanel(new MigLayout("insets 0"));
        for (DialogButton button : model.getButtonsModel()) {
            JButton jButton = new JButton(new AbstractAction(button.getLabel()) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    onButton(button, e);
                }
            });
            buttons.put(button, jButton);
            buttonsPanel.add(jButton);
            if (button.isDefault()) {
                // With several default buttons, the last one added becomes the root pane's
                // default.
                getRootPane().setDefaultButton(jButton);
            }
        }
        panel.add(buttonsPanel);
        onModelChanged();
        return panel;
    }

    private void onButton(DialogButton button, ActionEvent event) {
        TabbedDialogModel.Tab tab = model.getTabsModel().active().get();
        Action action = tab == null ? null : tab.getActionForButton(button);
        // Cancel wins over any other flag: a button that is both cancel and default only cancels
        // and never runs the tab's action.
        if (button.isCancel()) {
            onCancel();
            return;
        }
        // Runs for any non-cancel button, but only a default one closes the dialog afterwards.
        if (action != null) {
            action.actionPerformed(event);
        }
        // If the action already disposed the dialog, it is no longer displayable and is not marked
        // approved.
        if (button.isDefault() && isDisplayable()) {
            approved = true;
            dispose();
        }
    }

    protected void onCancel() {
        // Every tab is cancelled, last first, before dispose runs their onDispose; BasicTab's
        // cancel clears the service so that the later onDispose calls write nothing.
        for (int i = model.getTabsModel().size() - 1; i >= 0; i--) {
            model.getTabsModel().get(i).cancel();
        }
        dispose();
    }

    public boolean isApproved() {
        return approved;
    }

    /**
     * The title of the active tab; null when none is active.
     */
    public String getActiveTabName() {
        TabbedDialogModel.Tab tab = model.getTabsModel().active().get();
        return tab == null ? null : tab.getTitle();
    }

    /**
     * Tabs that say they are disabled cannot be chosen.
     */
    protected void enableTabs() {
        // Page i is matched to tab i, so the model's list and the pages must have the same length.
        for (int i = 0; i < model.getTabsModel().size(); i++) {
            tabbedPane.setEnabledAt(i, model.getTabsModel().get(i).isEnabled());
        }
    }

    private void selectTab(TabbedDialogModel.Tab tab) {
        int index = model.getTabsModel().indexOf(tab);
        // Skipping the page that is already selected avoids a change event that would only set the
        // same active tab again.
        if (index >= 0 && tabbedPane.getSelectedIndex() != index) {
            tabbedPane.setSelectedIndex(index);
        }
    }

    /**
     * Enables each button as the active tab says, and shows that tab's help.
     */
    @Override
    public void onModelChanged() {
        TabbedDialogModel.Tab tab = model.getTabsModel().active().get();
        for (Map.Entry<DialogButton, JButton> entry : buttons.entrySet()) {
            // With no active tab, every button is enabled.
            entry.getValue().setEnabled(tab == null || tab.isButtonEnabled(entry.getKey()));
        }
        helpPanel.removeAll();
        // A tab's help label takes precedence over its help link; with neither, the panel stays
        // empty.
        if (tab != null && tab.getHelpLabel() != null) {
            helpPanel.add(tab.getHelpLabel());
        } else if (tab != null && tab.getHelpUrl() != null) {
            helpPanel.add(UISupport.createLabelLink(tab.getHelpUrl(), tab.getHelpLink()));
        }
        helpPanel.revalidate();
    }

    @Override
    public void dispose() {
        if (!disposed) {
            disposed = true;
            // Without this, later changes to the model's active tab would still reach this
            // disposed dialog.
            model.getTabsModel().active().removeListener(activeTabListener);
            for (TabbedDialogModel.Tab tab : model.getTabsModel()) {
                tab.onDispose();
            }
        }
        super.dispose();
    }
}

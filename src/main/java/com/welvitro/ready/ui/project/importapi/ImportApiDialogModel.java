/*
 * Model behind the import dialog. It holds three tabs (My Computer, URL, SwaggerHub) and two
 * buttons, Import API and Cancel. Each tab is an anonymous subclass that maps the Import API
 * button to an action calling that tab's addApi, and enables the button only while that tab's flag
 * is true; Cancel is always enabled. Tabs report their state through onComponentChanged, which
 * stores the flag for the message's type and notifies the change listener so the view can re-read
 * which buttons are enabled. setModelChangedListener must be called before any tab sends a
 * message, because onComponentChanged calls the listener without a null check.
 */
package com.welvitro.ready.ui.project.importapi;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.Releasable;
import com.welvitro.ready.ui.project.DialogButtonAdapter;
import com.welvitro.ready.ui.project.SwaggerHubTab;
import com.welvitro.ready.ui.project.TabbedComponentListener;
import com.welvitro.ready.ui.project.TabbedComponentMessage;
import com.welvitro.ready.ui.project.TabbedComponentType;
import com.welvitro.soapui.ui.dialogs.tabbed.DialogButton;
import com.welvitro.soapui.ui.dialogs.tabbed.TabbedDialogModel;
import com.welvitro.soapui.ui.dialogs.tabbed.TabbedModelChangedListener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ImportApiDialogModel implements Releasable, TabbedComponentListener, TabbedDialogModel {
    private static final String IMPORT_API_DIALOG_NAME = "Import API Definition";
    private static final String ACTION_BUTTON_NAME = "Import API";
    private static final String CANCEL_BUTTON_NAME = "Cancel";

    /**
     * Each index is both the tab's position in tabs, which setActiveTab relies on, and the value
     * passed to the tab's constructor, so it must match the order in which createTabs adds the
     * tabs.
     */
    private static final int MY_COMPUTER_TAB_INDEX = 0;
    private static final int URL_TAB_INDEX = 1;
    private static final int SWAGGERHUB_TAB_INDEX = 2;

    private final TabModel tabs = TabModel.createDefaultModel();
    private final DialogButtonsModel buttons = DialogButtonsModel.createDefaultModel();

    private TabbedModelChangedListener modelChangedListener;

    private MyComputerTab myComputerTab;
    private URLTab urlTab;
    private SwaggerHubTab swaggerHubTab;

    /**
     * All flags start false, so Import API stays disabled on every tab until that tab reports
     * otherwise.
     */
    private boolean myComputerTabButtonEnabled;
    private boolean urlTabButtonEnabled;
    private boolean swaggerHubTabButtonEnabled;

    public ImportApiDialogModel(WsdlProject project) {
        createTabs(project);
        setActiveTab(MY_COMPUTER_TAB_INDEX);

        // actionButton and cancelButton are declared below, but their field initializers run
        // before this constructor body, so they are already set here.
        buttons.add(actionButton);
        buttons.add(cancelButton);
    }

    private final DialogButton actionButton = new DialogButtonAdapter() {
        @Override
        public String getLabel() {
            return ACTION_BUTTON_NAME;
        }
    };

    private final DialogButton cancelButton = new DialogButtonAdapter() {
        @Override
        public String getLabel() {
            return CANCEL_BUTTON_NAME;
        }

        @Override
        public boolean isCancel() {
            return true;
        }
    };

    private void createTabs(WsdlProject project) {

        tabs.add(myComputerTab = new MyComputerTab(project, ImportApiDialogModel.class, MY_COMPUTER_TAB_INDEX) {

            @Override
            public Action getActionForButton(DialogButton button) {
                // Buttons are compared by identity. Any other button, Cancel included, gets no
                // action from the tab.
                return button == ImportApiDialogModel.this.actionButton ? new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        addApi();
                    }
                } : null;
            }

            @Override
            public boolean isButtonEnabled(DialogButton button) {
                // cancel button is always active, for this model
                return button == cancelButton || myComputerTabButtonEnabled;
            }

        });
        // From here on, this tab's messages arrive in onComponentChanged.
        myComputerTab.setTabbedComponentListener(this);

        tabs.add(urlTab = new URLTab(project, ImportApiDialogModel.class, URL_TAB_INDEX) {

            @Override
            public Action getActionForButton(DialogButton button) {
                return button == ImportApiDialogModel.this.actionButton ? new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        addApi();
                    }
                } : null;
            }

            @Override
            public boolean isButtonEnabled(DialogButton button) {
                // cancel button is always active, for this model
                return button == cancelButton || urlTabButtonEnabled;
            }

        });
        urlTab.setTabbedComponentListener(this);

        tabs.add(swaggerHubTab = new SwaggerHubTab(project, ImportApiDialogModel.class, SWAGGERHUB_TAB_INDEX) {

            @Override
            public Action getActionForButton(DialogButton button) {
                return button == ImportApiDialogModel.this.actionButton ? new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        addApi();
                    }
                } : null;
            }

            @Override
            public boolean isButtonEnabled(DialogButton button) {
                // cancel button is always active, for this model
                return button == cancelButton || swaggerHubTabButtonEnabled;
            }

        });
        swaggerHubTab.setTabbedComponentListener(this);

    }

    private void setActiveTab(int tabIndex) {
        // Looks up the tab by its position in tabs and makes it the active one.
        tabs.active().set(tabs.get(tabIndex));
    }

    @Override
    public String getWindowTitle() {
        return IMPORT_API_DIALOG_NAME;

    }

    @Override
    public TabModel getTabsModel() {
        return tabs;
    }

    @Override
    public DialogButtonsModel getButtonsModel() {
        return buttons;
    }

    @Override
    public void setModelChangedListener(TabbedModelChangedListener modelChangedListener) {
        this.modelChangedListener = modelChangedListener;
    }

    @Override
    public void onComponentChanged(TabbedComponentMessage message) {
        // The message type picks which flag to set; a type not listed changes no flag but still
        // notifies the listener.
        switch (message.getType()) {
            case MY_COMPUTER:
                // The parameter is unboxed as a Boolean; a null or non-Boolean parameter throws at
                // this point.
                myComputerTabButtonEnabled = (Boolean) message.getParam();
                break;
            case URL:
                urlTabButtonEnabled = (Boolean) message.getParam();
                break;
            case SWAGGERHUB:
                swaggerHubTabButtonEnabled = (Boolean) message.getParam();
                break;
        }
        // The listener is called after every message, so the dialog can refresh the buttons'
        // enabled state.
        modelChangedListener.onModelChanged();
    }

    @Override
    public void release() {
        if (modelChangedListener != null) {
            modelChangedListener = null;
        }
        // Only the SwaggerHub tab has its listener removed here.
        swaggerHubTab.removeTabbedComponentListener();
    }
}

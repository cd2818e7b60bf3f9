package com.welvitro.ready.ui.project;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.welvitro.soapui.ui.components.filechooser.FileHintTextField;
import com.welvitro.soapui.ui.dialogs.tabbed.DialogButton;
import com.welvitro.soapui.ui.dialogs.tabbed.TabbedDialogModel;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * A tab of a project dialog (Import API): its content is built on first show, its settings are
 * kept under the dialog's name and the tab type, and it reports changes to its dialog model.
 */
public abstract class BaseTab implements TabbedDialogModel.Tab {
    private static final String ENTER_ACTION = "pressDefaultButton";

    private final WsdlProject project;
    private final Class<?> dialogProvider;
    private final int tabIndex;
    private JPanel component;
    protected TabbedComponentListener tabbedComponentListener;

    public BaseTab(WsdlProject project, Class<?> dialogProvider, int tabIndex) {
        this.project = project;
        this.dialogProvider = dialogProvider;
        this.tabIndex = tabIndex;
    }

    protected abstract JPanel buildComponent();

    /**
     * Keeps the tab's choices in the settings under the prefix.
     */
    public abstract void save(String settingsPrefixKey);

    @Override
    public Component getComponent() {
        if (component == null) {
            component = buildComponent();
        }
        return component;
    }

    /**
     * A tab does nothing more for a button than close the dialog unless its dialog model says so.
     */
    @Override
    public Action getActionForButton(DialogButton button) {
        return null;
    }

    @Override
    public boolean isButtonEnabled(DialogButton button) {
        return true;
    }

    @Override
    public int getIndex() {
        return tabIndex;
    }

    protected WsdlProject getProject() {
        return project;
    }

    protected String getSettingsPrefix() {
        return dialogProvider.getSimpleName() + "." + getType();
    }

    public void setTabbedComponentListener(TabbedComponentListener tabbedComponentListener) {
        this.tabbedComponentListener = tabbedComponentListener;
    }

    public void removeTabbedComponentListener() {
        tabbedComponentListener = null;
    }

    protected JLabel buildLightLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(label.getFont().deriveFont(java.awt.Font.PLAIN));
        return label;
    }

    protected <T> JComboBox<T> buildComboBox() {
        return new JComboBox<>();
    }

    protected FileHintTextField buildFileHintField(String hintText, String[] extensions) {
        FileHintTextField field = new FileHintTextField(hintText);
        field.setExtensions(extensions);
        return field;
    }

    /**
     * Enter in the combo presses the dialog's default button, as Enter does in the text fields.
     */
    protected void registerComboboxEnterKeyAction(JComboBox<?> comboBox) {
        comboBox.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ENTER_ACTION);
        comboBox.getActionMap().put(ENTER_ACTION, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JRootPane rootPane = SwingUtilities.getRootPane(comboBox);
                JButton defaultButton = rootPane == null ? null : rootPane.getDefaultButton();
                if (defaultButton != null && defaultButton.isEnabled()) {
                    defaultButton.doClick();
                }
            }
        });
    }

    /**
     * Keeps the tab's settings and closes the dialog the tab is in.
     */
    protected void closeParentWindow() {
        save(getSettingsPrefix());
        Window window = component == null ? null : SwingUtilities.getWindowAncestor(component);
        if (window != null) {
            window.dispose();
        }
    }
}

/*
 * Builds a panel with one radio button per discovery method, one method created from each
 * registered DiscoveryMethodFactory, and a hint label with the method's description under each
 * button. An item listener on each button keeps selectedMethod in step with the user's choice, and
 * getSelectedMethod returns it. load and save persist the chosen method's label under a
 * caller-supplied prefix followed by "@discoveryType". load restores the choice by matching button
 * text, or selects the first button when nothing is stored.
 */
package com.welvitro.ready.ui.project.discoverapi;

import com.eviware.soapui.impl.actions.DiscoveryMethod;
import com.eviware.soapui.impl.actions.DiscoveryMethodFactory;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.LabelFactory;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

public class DiscoverApiPanel extends JPanel {
    private static final String DISCOVERY_TYPE = "Select how to record HTTP/HTTPS traffic to your web API:";
    private static final int EMPTY_BORDER = 0;
    private static final int LIGHT_LABLE_LEFT_MARGIN = 20;
    private static final String DISCOVERY_TYPE_SETTING = "@discoveryType";

    private ButtonGroup discoveryRadioGroup;

    private List<DiscoveryMethod> discoveryMethods;
    private DiscoveryMethod selectedMethod;

    public DiscoverApiPanel() {
        // The methods must be gathered before buildComponent runs, because the row constraints of
        // the button panel depend on how many there are.
        discoveryMethods = getAllDiscoveryMethods();
        buildComponent();
    }

    /**
     * Creates one new method per factory, in registry order; that order is the button order and
     * decides which button load picks by default.
     */
    private List<DiscoveryMethod> getAllDiscoveryMethods() {
        List<DiscoveryMethodFactory> factories =
                ApplicationEnvironment.getSoapUICore().getFactoryRegistry().getFactories(DiscoveryMethodFactory.class);
        List<DiscoveryMethod> list = new ArrayList<>(factories.size());
        for (DiscoveryMethodFactory discoveryMethodFactory : factories) {
            list.add(discoveryMethodFactory.createNewDiscoveryMethod());
        }
        return list;
    }

    private void buildComponent() {
        // With EMPTY_BORDER at 0, the column spec becomes "0[grow, fill]0" and the row spec
        // becomes "0[]16[grow, fill]0": a heading row, a 16 px gap, then the button panel, which
        // grows.
        setLayout(new MigLayout("wrap", "" + EMPTY_BORDER + "[grow, fill]" + EMPTY_BORDER + "",
                EMPTY_BORDER + "[]16[grow, fill]" + EMPTY_BORDER + ""));

        add(LabelFactory.createDefaultLabel(DISCOVERY_TYPE));
        add(createDiscoveryTypePanel());
    }

    private JPanel createDiscoveryTypePanel() {
        // The row spec repeats "[]0[]12" once per method. With 3 methods it is
        // "0[]0[]12[]0[]12[]0[]12", so each button sits directly above its description, and the
        // pairs are 12 px apart.
        JPanel discoveryTypePanel = new JPanel(new MigLayout(
                "wrap", EMPTY_BORDER + "[fill]" + EMPTY_BORDER + "",
                EMPTY_BORDER + StringUtils.repeat("[]0[]12", discoveryMethods.size())));
        discoveryRadioGroup = new ButtonGroup();
        for (DiscoveryMethod method : discoveryMethods) {
            JRadioButton radioButton = ButtonFactory.createRadioButton(method.getLabel());
            // The listener captures its own loop method and reacts only to SELECTED events. The
            // DESELECTED event fired on the previously chosen button is ignored, so selectedMethod
            // always holds the latest selection.
            radioButton.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        selectedMethod = method;
                    }
                }
            });
            discoveryRadioGroup.add(radioButton);
            discoveryTypePanel.add(radioButton);
            JLabel description = LabelFactory.createHintLabel(method.getDescription());
            // Indents the description 20 px from the left so it sits under the button's label.
            description.setBorder(BorderFactory.createEmptyBorder(EMPTY_BORDER, LIGHT_LABLE_LEFT_MARGIN, EMPTY_BORDER, 0));
            discoveryTypePanel.add(description);
        }
        return discoveryTypePanel;
    }

    public DiscoveryMethod getSelectedMethod() {
        return selectedMethod;
    }

    public void load(String settingsPrefixKey) {
        String prefix = ApplicationEnvironment.getSettings().getString(settingsPrefixKey + DISCOVERY_TYPE_SETTING, null);
        Enumeration<AbstractButton> enumeration = discoveryRadioGroup.getElements();
        if (enumeration == null) {
            return;
        }
        // If a stored label matches no button, nothing is selected and selectedMethod stays null,
        // which makes the dialog's addApi return false until the user picks a method.
        if (com.eviware.soapui.support.StringUtils.hasContent(prefix)) {
            while (enumeration.hasMoreElements()) {
                AbstractButton button = enumeration.nextElement();
                // Matching is against the button's text and ignores case, while save stores the
                // method's label.
                if (prefix.equalsIgnoreCase(button.getText())) {
                    button.setSelected(true);
                    return;
                }
            }
        } else {
            // With no stored value, the first button is selected. Its item listener then fires, so
            // selectedMethod is set even if the user never clicks.
            if (enumeration.hasMoreElements()) {
                AbstractButton button = enumeration.nextElement();
                button.setSelected(true);
            }
        }
    }

    public void save(String settingsPrefixKey) {
        // When nothing is selected, nothing is written and any previously stored choice is kept.
        if (selectedMethod != null) {
            ApplicationEnvironment.getSettings().setString(settingsPrefixKey + DISCOVERY_TYPE_SETTING, selectedMethod.getLabel());
        }
    }
}

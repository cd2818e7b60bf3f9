package com.welvitro.ready.ui;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.BorderLayout;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The first dialog of a quick-create action: one selector box per way to start. Pro options need
 * the module's licence (the boxes offer a trial or the licence otherwise). Choosing an option
 * closes the dialog; getSelectedOption then names it.
 */
public class QuickStartDialog extends JDialog {
    private final BoxSelectorGroup<String> selectorGroup;

    public QuickStartDialog(String title, List<QuickStartOption> options, String helpText, String helpUrl,
                            LicenseManagerService licenseManagerService, String header) {
        super(UISupport.getMainFrame(), title, true);
        List<BoxSelector<String>> selectors = options.stream()
                .map(option -> new BoxSelector<>(option.getTitle(), option.getDescription(), option.getButtonLabel(),
                        option.isProFeature(), licenseManagerService, this))
                .collect(Collectors.toList());
        selectorGroup = new BoxSelectorGroup<>(selectors);
        selectorGroup.addPropertyChangeListener(BoxSelectorGroup.SELECTED_VALUE_PROPERTY, e -> {
            if (e.getNewValue() != null) {
                dispose();
            }
        });

        JPanel content = new JPanel(new BorderLayout(0, 12));
        content.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        content.setBackground(GlobalStyles.Wizard.BACKGROUND_COLOR);
        JLabel headerLabel = new JLabel(header);
        headerLabel.setFont(GlobalStyles.subTitleFont());
        content.add(headerLabel, BorderLayout.NORTH);
        content.add(selectorGroup, BorderLayout.CENTER);
        if (helpText != null && helpUrl != null) {
            content.add(UISupport.createLabelLink(helpUrl, helpText), BorderLayout.SOUTH);
        }
        setContentPane(content);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    /**
     * The title of the chosen option, or null when the dialog was closed without a choice.
     */
    public String getSelectedOption() {
        return selectorGroup.getSelectedValue();
    }
}

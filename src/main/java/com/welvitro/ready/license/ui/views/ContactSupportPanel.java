package com.welvitro.ready.license.ui.views;

import com.welvitro.ready.license.util.LicenseUtil;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Where to turn when a licence cannot be installed or activated.
 */
public class ContactSupportPanel extends JPanel {

    public ContactSupportPanel() {
        super(new MigLayout("wrap", "0[]0", "0[]0"));
        setOpaque(false);
        add(new JLabel("<html>Having trouble with your license? Contact the support team." + LicenseUtil.getCommonSupportLink() + "</html>"));
    }
}

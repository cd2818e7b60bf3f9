/*
 * Builds a panel of three checkboxes and a toolbar with an online help button. Each checkbox reads
 * its start state from a SecurityTest and writes every change straight back to it. The abort and
 * fail options are linked: while abort on first failure is set, the fail option is disabled.
 */
package com.welvitro.ready.security.view;

import com.eviware.soapui.impl.support.actions.ShowOnlineHelpAction;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class SecurityTestOptionsPanel extends JPanel {
    public SecurityTestOptionsPanel(SecurityTest securityTest) {
        // Wrap puts each added component on its own row. The first row grows to fill the height,
        // and the single column fills the width after an 8 pixel left gap.
        setLayout(new MigLayout("wrap", "8[grow, fill]0", "0[grow, fill]0[]0[]0"));
        JPanel onlineHelpPanel = new JPanel();
        onlineHelpPanel.setLayout(new MigLayout("", "0[grow, r]0", "0[]0"));
        JCheckBox failOnErrorCheckbox = new JCheckBox("Abort test on first assertion failure");
        // Created before the first listener is attached, because that listener toggles this
        // checkbox's enabled state.
        JCheckBox failSecurityTestOnErrorCheckbox = new JCheckBox("Fail test if there are assertion failures");
        failOnErrorCheckbox.setSelected(securityTest.getAbortOnError());
        failOnErrorCheckbox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean checked = failOnErrorCheckbox.isSelected();
                securityTest.setAbortOnError(checked);
                // While the test aborts on the first failure, the fail option cannot be changed,
                // but its stored value on the test is left as it was.
                failSecurityTestOnErrorCheckbox.setEnabled(!checked);
            }
        });
        add(failOnErrorCheckbox);

        failSecurityTestOnErrorCheckbox.setSelected(securityTest.getFailSecurityTestOnScanErrors());
        // Applies the same rule as the listener above, so the initial enabled state matches the
        // saved abort setting.
        failSecurityTestOnErrorCheckbox.setEnabled(!securityTest.getAbortOnError());
        failSecurityTestOnErrorCheckbox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                securityTest.setFailSecurityTestOnScanErrors(failSecurityTestOnErrorCheckbox.isSelected());
            }
        });
        add(failSecurityTestOnErrorCheckbox);

        JCheckBox skipDataSourceLoopsCheckbox = new JCheckBox("Ignore Data Source Loop while running test");
        skipDataSourceLoopsCheckbox.setSelected(securityTest.getSkipDataSourceLoops());
        skipDataSourceLoopsCheckbox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                securityTest.setSkipDataSourceLoops(skipDataSourceLoopsCheckbox.isSelected());
            }
        });
        add(skipDataSourceLoopsCheckbox);

        JXToolBar toolbar = UISupport.createSmallToolbar();
        toolbar.addFixed(UISupport.createToolbarButton(new ShowOnlineHelpAction("/soapui/secure/properties.html#execution")));
        onlineHelpPanel.add(toolbar);
        add(onlineHelpPanel);
    }
}

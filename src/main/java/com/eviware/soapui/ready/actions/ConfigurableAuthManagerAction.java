/*
 * Shows a modal dialog for the name, user name and password of a Basic auth profile and, on OK,
 * adds it to the project's auth repository. Callers set the holder and profile names before
 * perform. The fields keep their values between calls, so a caller wanting a blank dialog must
 * reset them, as the context-menu subclass does.
 */
package com.eviware.soapui.ready.actions;

import com.eviware.soapui.impl.AuthRepository.AuthEntries;
import com.eviware.soapui.impl.AuthRepository.AuthRepository;
import com.eviware.soapui.impl.AuthRepository.Impl.AuthRepositoryImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Edits a Basic (user name and password) auth profile of the project: the profile to select
 * first, or a new one. The holder name says which service the profile is for.
 */
@ActionConfiguration(targetType = WsdlProject.class)
public class ConfigurableAuthManagerAction extends AbstractSoapUIAction<WsdlProject> {
    /**
     * Shown only as a heading label; it does not change what is saved.
     */
    private String holderNameToSelect;
    private String profileNameToSelect;

    public ConfigurableAuthManagerAction() {
        super("Auth Manager", "Configures the auth profiles of the project");
    }

    public void setHolderNameToSelect(String holderNameToSelect) {
        this.holderNameToSelect = holderNameToSelect;
    }

    public void setProfileNameToSelect(String profileNameToSelect) {
        this.profileNameToSelect = profileNameToSelect;
    }

    /**
     * A profile that is not a Basic one is shown as a new profile of that name.
     */
    @Override
    public void perform(WsdlProject project, Object param) {
        AuthRepository repository = project.getAuthRepository();
        // A null profile name or a name with no entry leaves every field empty.
        AuthEntries.BaseAuthEntry entry = profileNameToSelect == null ? null : repository.getEntry(profileNameToSelect);
        // Example: a selected profile named orders whose entry is of another type fills only the
        // name field, leaving user name and password empty.
        AuthEntries.BasicAuthEntry basic = entry instanceof AuthEntries.BasicAuthEntry ? (AuthEntries.BasicAuthEntry) entry : null;
        JTextField name = new JTextField(entry != null ? entry.getName() : "", 20);
        JTextField username = new JTextField(basic == null ? "" : basic.getUsername(), 20);
        JPasswordField password = new JPasswordField(basic == null ? "" : basic.getPassword(), 20);
        JPanel panel = new JPanel(new MigLayout("wrap 2", "[][grow,fill]"));
        if (holderNameToSelect != null) {
            panel.add(new JLabel("Basic profile for [" + holderNameToSelect + "]"), "span 2");
        }
        panel.add(new JLabel("Profile name"));
        panel.add(name);
        panel.add(new JLabel("Username"));
        panel.add(username);
        panel.add(new JLabel("Password"));
        panel.add(password);
        // Nothing is saved on Cancel or when the dialog is closed, on a blank profile name, or
        // when the repository is not an AuthRepositoryImpl. The name is trimmed before saving, so
        // " orders " is stored as orders, while user name and password are stored as typed.
        if (JOptionPane.showConfirmDialog(UISupport.getMainFrame(), panel, getName(), JOptionPane.OK_CANCEL_OPTION)
                != JOptionPane.OK_OPTION || !StringUtils.hasContent(name.getText())
                || !(repository instanceof AuthRepositoryImpl)) {
            return;
        }
        ((AuthRepositoryImpl) repository).addEntry(new AuthEntries.BasicAuthEntry(name.getText().trim(), username.getText(),
                new String(password.getPassword())));
    }
}

/*
 * Keeps a list model of Git account strings, loaded from the global settings at construction, and
 * writes the whole list back to one setting after each add or remove that changes it. The Swing
 * panel is built on the first getComponent call and shows the same model, so accounts added or
 * removed through the public methods also show in the list.
 */
package com.welvitro.readyapi.integrations.vcs.git.ui.manage;

import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The Git accounts (user at host) the user keeps for shared projects: a list with Add and Remove.
 * The list is stored in the global settings as soon as it changes.
 */
public class GitManageAccountPanel {
    public static final String ACCOUNTS_SETTING = "VcsSettings@accounts";
    /**
     * Accounts are joined with newlines into one string, so an account's text must contain no
     * newline to come back as a single entry.
     */
    private static final String SEPARATOR = "\n";

    private final DefaultListModel<String> accounts = new DefaultListModel<>();
    private JPanel panel;

    public GitManageAccountPanel() {
        // Runs before any panel exists; the list reflects the setting as it was when this object
        // was created.
        accounts.addAll(readAccounts(ApplicationEnvironment.getSettings()));
    }

    public JComponent getComponent() {
        // Built once; later calls return the same panel.
        if (panel == null) {
            panel = new JPanel(new BorderLayout(4, 4));
            panel.setBorder(BorderFactory.createTitledBorder("Git accounts"));
            JList<String> list = new JList<>(accounts);
            list.setVisibleRowCount(4);
            panel.add(new JScrollPane(list), BorderLayout.CENTER);

            JButton add = new JButton("Add...");
            add.addActionListener(e -> {
                // The answer is trimmed before adding, so " a@b " and "a@b" count as the same
                // account; a blank answer adds nothing.
                String account = UISupport.prompt("Account (user@host)", "Add Git account", "");
                if (StringUtils.hasContent(account)) {
                    addAccount(account.trim());
                }
            });
            JButton remove = new JButton("Remove");
            remove.addActionListener(e -> {
                String selected = list.getSelectedValue();
                // Nothing happens when no row is selected.
                if (selected != null) {
                    removeAccount(selected);
                }
            });
            JPanel buttons = new JPanel();
            buttons.add(add);
            buttons.add(remove);
            panel.add(buttons, BorderLayout.SOUTH);
        }
        return panel;
    }

    public List<String> getAccounts() {
        // Returns a new list holding the model's elements in display order.
        return Collections.list(accounts.elements());
    }

    /**
     * An account already listed is not added twice.
     */
    public void addAccount(String account) {
        // Accounts are compared by exact string equality, so entries that differ only in case are
        // kept apart.
        if (!accounts.contains(account)) {
            accounts.addElement(account);
            storeAccounts();
        }
    }

    public void removeAccount(String account) {
        // removeElement returns false when the account is not listed, and then the setting is not
        // rewritten.
        if (accounts.removeElement(account)) {
            storeAccounts();
        }
    }

    private void storeAccounts() {
        // Stores the full list each time; for example, accounts a@x and b@y become one value with
        // a newline between them.
        ApplicationEnvironment.getSettings().setString(ACCOUNTS_SETTING, String.join(SEPARATOR, getAccounts()));
    }

    private static List<String> readAccounts(Settings settings) {
        List<String> result = new ArrayList<>();
        // A missing setting gives the default, which splits into one empty piece; hasContent drops
        // it and any blank lines, so the result is an empty list.
        for (String account : settings.getString(ACCOUNTS_SETTING, "").split(SEPARATOR)) {
            if (StringUtils.hasContent(account)) {
                result.add(account);
            }
        }
        return result;
    }
}
